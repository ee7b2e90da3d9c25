package com.draratro.drbd.epubreader2;

import java.io.Serializable;

/**
 * 履歴を管理する .
 *
 */
public interface IHistoryManager extends Serializable {
	/**
	 * 履歴スタックに URLを積む.
	 * 
	 * @param url Target page URL to be pushed to history stack.
	 * @return URL.
	 */
	String push(String url);

	/**
	 * 履歴スタックから URLを取り出す.
	 *
	 * @return Target page URL to be popped from history stack.
	 */
	String pop();

	/**
	 * Current depth of history stack.
	 *
	 * @return
	 */
	int size();
	/**
	 * 履歴が空かどうか
	 * @return true : no element. / false : elements exist.
	 */
	boolean isEmpty();
	
	/**
	 * The interface extends Serializable, so every field an implementation holds must be
	 * serializable as well.
	 */
	void clear();
}
