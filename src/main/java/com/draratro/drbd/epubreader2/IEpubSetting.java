/*
 * Declares reader settings as paired getters and setters for brightness, page-turn input, OMF
 * view, font ratio, background, line height, page transition, zoom and sound. Observers added with
 * registerObserver receive onConfigurationChanged with the settings object. getSettingObject and
 * toJSONObject expose the settings as JSON.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * インターフェイス 設定管理クラス
 *
 */
public interface IEpubSetting {
	/**
	 * The observer receives the whole IEpubSetting instance, not the field that changed, so it
	 * must read back whichever values it needs.
	 */
	interface IObserver {
		void onConfigurationChanged(IEpubSetting settings);
	}
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({BACKGROUND_DAYLIGHT, BACKGROUND_NIGHT, BACKGROUND_SEPIA})
	public @interface Background{}
	public static final int BACKGROUND_DAYLIGHT = 0;
	public static final int BACKGROUND_NIGHT = 1;
	public static final int BACKGROUND_SEPIA = 2;

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({LINE_HEIGHT_NORMAL, LINE_HEIGHT_BIG})
	public @interface LineHeight{}
	public static final int LINE_HEIGHT_NORMAL = 0;
	public static final int LINE_HEIGHT_BIG = 1;
	
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({PAGE_TRANSITION_FLIP, PAGE_TRANSITION_SLIDE, PAGE_TRANSITION_CURL, PAGE_TRANSITION_GL_SLIDE, PAGE_TRANSITION_FADE, PAGE_TRANSITION_GL_FLIP})
	public @interface PageTransition{}
	/**
	 * PageTransition accepts the six consecutive values 0 to 5, and both setPageTransition and
	 * getPageTransition carry the annotation.
	 */
	public static final int PAGE_TRANSITION_FLIP = 0;
	public static final int PAGE_TRANSITION_SLIDE = 1;
	public static final int PAGE_TRANSITION_CURL = 2;
	public static final int PAGE_TRANSITION_GL_SLIDE = 3;	// OpenGLを利用した滑り移動
	public static final int PAGE_TRANSITION_FADE = 4;
	public static final int PAGE_TRANSITION_GL_FLIP = 5;

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({OMF_PLAIN, OMF_VERTICAL_SCROLL})
	public @interface OmfOptionMode{}
	/**
	 * OMF_PLAIN and OMF_VERTICAL_SCROLL are the two modes of setOmfOptionMode. setOmfView is a
	 * separate on/off boolean.
	 */
	public static final int OMF_PLAIN = 0;
	public static final int OMF_VERTICAL_SCROLL = 1;


	/**
	 * 設定をJSONオブジェクトとして取得する
	 * 
	 * @return Jsonオブジェクト
	 */
	JSONObject getSettingObject(int flags);

	/**
	 * 読み込みパラメータを取得する
	 * 
	 * @return 読み込みパラメータ
	 */
	String loadingParameter();

	/**
	 * 画面ブライトネスの設定をロードする
	 * 
	 * @return
	 */
	float getScreenBrightness();

	/**
	 * 画面ブライトネスを設定する
	 * 
	 * @param valueNormal
	 */
	void setScreenBrightness(float valueNormal);

	/**
	 * 音量キーでページをめくるかどうかの設定
	 * 
	 * @param arg
	 */
	void setTurnByVolumeKey(boolean arg);

	@Nullable 
	String getContentPath();
	
	/**
	 * 音量キーでページをめくるかどうか
	 * 
	 * @return
	 */
	boolean getTurnByVolumeKey();

	void setTurnByScreenTap(boolean arg);

	boolean getTurnByScreenTap();

	boolean getOmfView();

	void setOmfView(boolean omf);

	/**
	 * OMFの選択(OMF_PLAIN/OMF_VERTICAL_SCROLL)
	 *
	 * @param mode
	 */
	void setOmfOptionMode(@OmfOptionMode int mode);

	/**
	 * OMFでどのように表示するか
	 */
	@OmfOptionMode
	int getOmfOptionMode();

	/**
	 * setNode and getNode form a boolean pair like the page-turn settings above.
	 */
	void setNode(boolean on);
	boolean getNode();

	int getFontRatio();

	void setFontRatio(int ratio);

	/**
	 * 背景色を変える
	 * 
	 * @param value
	 *            (0:Daylight 1:night 2:sepia)
	 */

	void setBackground(@Background int value);

	/**
	 * 背景色を返す
	 *
	 * @return
	 */
	@Background
	int getBackground();

	/**
	 * 行間幅を設定する
	 * 
	 * @param mode
	 */
	void setLineHeight(@LineHeight int mode);

	/**
	 * 行間幅を返す
	 */
	@LineHeight
	int getLineHeight();

	/**
	 * ページ遷移スタイルを設定 (0.FLIP / 1.SLIDE / 2.CURL)
	 * 
	 * @param mode
	 */
	void setPageTransition(@PageTransition int mode);
	@PageTransition
	int getPageTransition();

	/**
	 * ページに合わせるかどうかを設定する
	 * @param on
	 */
	void useFitToPage(boolean on);
	/**
	 * useFitToPage, enableMagnify and enableQuickZoom are each overloaded: the form with a boolean
	 * argument returns void, and the form with no argument returns the boolean value.
	 */
	boolean useFitToPage();

	void enableMagnify(boolean enable);
	boolean enableMagnify();

	boolean useGL();

	void enableQuickZoom(boolean enable);
	boolean enableQuickZoom();

	boolean shouldDrawBookmark();

	boolean enableAutoStart();
	void setEnableAutoStart(boolean enable);

	/**
	 * The fade length and master volume are plain ints with no range stated in this interface.
	 */
	int getFadeLength();
	void setFadeLength(int time);

	void setMasterVolume(int volume);
	int getMasterVolume();

	void notifyUpdate();

	void registerObserver(IObserver handler);
	void unregisterObserver(IObserver handler);

	/**
	 * toJSONObject takes no flags, unlike getSettingObject, which takes an int flags argument.
	 */
	JSONObject toJSONObject();

}
