/*
 * An ApiMessage that carries one integer status, fixed at construction.
 */
package app.api.message;

public class VerifyEmailResponse extends ApiMessage {

    public int status;

    public VerifyEmailResponse(int status) {
        this.status = status;
    }

}
