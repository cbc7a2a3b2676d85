// Stand-in for the JCard SDK's payment listener.
package com.jcard.listener;

import com.jcard.vo.JCardResultVo;

public interface JCardListener {
	void onCancel();

	void onConnTimeout();

	void onError(JCardResultVo resultVo);

	void onError(String message);

	void onSuccess(JCardResultVo resultVo);
}
