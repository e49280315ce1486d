/*
 * Empty base type that lets ApiResponse.result hold any parsed message.
 */
package app.api.message;

public class ApiMessage {

}
