/*
 * Wraps a failure to load or instantiate a JDBC driver class and replaces its message with a
 * configured text chosen by the cause's type. The three texts are read from QueryUtilConfiguration
 * once, when the class is loaded.
 */
package jp.co.cybelio.vrq.connect;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;

/**
 * JDBC ドライバのロードに失敗した場合に発行される例外クラスです。<br>
 * ConnectionManager などからスローされます。<br>
 * @see jp.co.cybelio.vrq.connect.ConnectionManager
 */
public class DriverLoadException extends Exception {
    
	private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
    private static final String MESSAGE_CLASS_NOT_FOUND
    	= config.getString("message.error.driver.classNotFound");
    private static final String MESSAGE_INSTANTIATION
		= config.getString("message.error.driver.instantiation");
	private static final String MESSAGE_ILLEGAL_ACCESS
		= config.getString("message.error.driver.illegalAccess");
    
	/**
	 * コンストラクタです。
	 */
	public DriverLoadException() {
		super();
	}
	
	/**
	 * メッセージを伴ったコンストラクタです。
	 */
	public DriverLoadException(String message) {
		super(message);
	}
	
	/**
	 * メッセージと原因例外を伴ったコンストラクタです。
	 */
	public DriverLoadException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * 原因例外を伴ったコンストラクタです。
	 */
	public DriverLoadException(Throwable cause) {
		super(cause);
	}

	/**
	 * メッセージを返します。
	 */
	public String getMessage() {
		// The cause is tested as ClassNotFoundException, then InstantiationException, then
		// IllegalAccessException. Any other cause, or none, falls back to the constructor's
		// message, or to the cause's toString when only a cause was given.
		Throwable t = getCause();
        if (t instanceof ClassNotFoundException)	return MESSAGE_CLASS_NOT_FOUND;
		if (t instanceof InstantiationException)	return MESSAGE_INSTANTIATION;
		if (t instanceof IllegalAccessException)	return MESSAGE_ILLEGAL_ACCESS;
		
		return super.getMessage();
	}
}
