// Stand-in for the consent SDK's listener of a request failure or a closed form: the error, or
// null when the form closed without one.
package e2;

public interface b_2 {
    void a(e_2 formError);
}
