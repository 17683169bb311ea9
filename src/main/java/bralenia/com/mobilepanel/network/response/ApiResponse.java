package bralenia.com.mobilepanel.network.response;

/**
 * Answer of the location server.
 */
public class ApiResponse extends BaseResponse {
}
