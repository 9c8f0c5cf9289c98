// Stand-in for the WebSocket library's response.ErrorResponse (not served by the registry).
// Why a send could not be carried out.
package com.zhangke.websocket.response;

public class ErrorResponse {

    private final String description;
    private final Throwable cause;

    public ErrorResponse(String description, Throwable cause) {
        this.description = description;
        this.cause = cause;
    }

    public String getDescription() {
        return cause == null ? description : description + ": " + cause;
    }
}
