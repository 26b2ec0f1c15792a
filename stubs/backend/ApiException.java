// Stands in for the app's backend web service: a refused request (answered as {"code":code,"message":message,"data":null}).
package backend;

public class ApiException extends Exception {

	public final int code;
	/** "data" of the refusal (null unless given) */
	public final Object data;

	public ApiException(int code, String message) {
		this(code, message, null);
	}

	public ApiException(int code, String message, Object data) {
		super(message);
		this.code = code;
		this.data = data;
	}
}
