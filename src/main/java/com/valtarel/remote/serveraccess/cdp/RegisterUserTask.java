/*
 * Registers a username and password with the server through CarESI. Both setters must be called
 * before execution. Any failure of the server call reaches the caller as an ApplicationException
 * with the register-user error code.
 */
package com.valtarel.remote.serveraccess.cdp;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.exception.ApplicationException;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.serveraccess.remoteservices.CarESI;
import com.valtarel.remote.utils.Precondition;

/**
 * Registers the user with the server.
 */
public class RegisterUserTask extends AbstractFetchTask<Void> {

	private String username;
	private String password;
	
	public RegisterUserTask(MyBmwRemoteApp application) {
		super(application);
	}

	/**
	 * Will register with the server.
	 * @throws ApplicationException if a communication error occurs.
	 */
	@Override
	protected Void doExecute() throws Exception {
		// A missing username or password goes to Precondition.fail before any server call is made.
		if (this.username == null || this.password == null) {
			Precondition.fail("username or password null!");
		}
		CarESI esi = getApplication().getCarESI();
		try {
			esi.registerUser(this.username, this.password, true);
		} catch (Exception e) {
			Log.w(getTag(), "Login failed for user " + this.username);
			throw new ApplicationException(e, ErrorCodeEnum.APP_REGISTER_USER_FAILED);
		}
		return null;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
}
