// Stand-in for the news API server, which can't be had here: an error answer (HTTP status and
// message) thrown by the stand-in server's handlers.
package server;

public final class ApiException extends RuntimeException {
    public final int status;

    public ApiException(int status, String message) {
        super(message);
        this.status = status;
    }

    public static ApiException badRequest(String message) {
        return new ApiException(400, message);
    }

    public static ApiException notFound(String message) {
        return new ApiException(404, message);
    }
}
