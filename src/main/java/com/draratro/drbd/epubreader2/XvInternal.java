/*
 * Reaches into Crosswalk's private view internals by reflection to expose selection state, the
 * rendering TextureView and RenderCoordinates of an XWalkView. initObject, run once from the
 * constructor, walks from XWalkView to its bridge, then to the bridge's content object, and from
 * there to the render view's TextureView and the ContentViewCore. It caches reflective handles to
 * the core's selection and insertion flags. It also turns off the built-in action mode and paste
 * popup, and installs a listener that forwards selection callbacks to whatever
 * IXvSelectionListener is set at the time.
 */
package com.draratro.drbd.epubreader2;

import android.view.TextureView;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.chromium.content.browser.ContentViewCore;
import org.chromium.content.browser.RenderCoordinates;
import org.xwalk.core.XWalkView;

/**
 * XvInternal crosswalk internal implementation
 */
class XvInternal implements IXvInternal {
    /**
     * Reflective handles to the core's private booleans; they stay null if the lookup chain fails
     * earlier, and the query methods then report false.
     */
    private Field mContentViewCoreHasSelection;             // for get info
    private Field mContentViewCoreHasInsertion;             // for get info
    /**
     * Read on each callback, so a listener can be set or cleared after construction.
     */
    @Nullable
    private IXvSelectionListener mSelectionListener;        // for listener
    @Nullable
    private TextureView mTextureView = null;                // for texture view
    private ContentViewCore mContentViewCore;               // for mContentViewCore
    private RenderCoordinates mRenderCoordinates;           // for mRenderCoordinates

    private XvInternal(XWalkView xWalkView) {
        initObject(xWalkView);
    }

    private void initObject(XWalkView xWalkView) {
        try {
            // XwalkContent getBridge
            Method bridgeMethod = xWalkView.getClass().getSuperclass().getDeclaredMethod("getBridge");
            bridgeMethod.setAccessible(true);
            Object bridge = bridgeMethod.invoke(xWalkView);
            Field bridgeSuperClassF = bridge.getClass().getSuperclass().getDeclaredField("mContent");
            bridgeSuperClassF.setAccessible(true);
            Object bridgeSuperClass = bridgeSuperClassF.get(bridge);

            // XwalkContent mContentViewRenderView
            Field xWalkContentViewRenderViewF = bridgeSuperClass.getClass().getDeclaredField("mContentViewRenderView");
            xWalkContentViewRenderViewF.setAccessible(true);
            Object xWalkContentViewRenderView = xWalkContentViewRenderViewF.get(bridgeSuperClass);

            // TextureView
            Field mTextureViewF = xWalkContentViewRenderView.getClass().getSuperclass().getDeclaredField("mTextureView");
            mTextureViewF.setAccessible(true);
            Object textureView = mTextureViewF.get(xWalkContentViewRenderView);
            // The instanceof checks leave the fields null when the reflected value has another
            // type or is null.
            if (textureView instanceof TextureView) {
                mTextureView = (TextureView) textureView;
            }
            // mContentViewCore
            Field contentViewCoreF = bridgeSuperClass.getClass().getDeclaredField("mContentViewCore");
            contentViewCoreF.setAccessible(true);
            Object contentViewCore = contentViewCoreF.get(bridgeSuperClass);
            if (contentViewCore instanceof ContentViewCore) {
                mContentViewCore = (ContentViewCore) contentViewCore;
            }
            // mHasSelection
            mContentViewCoreHasSelection = mContentViewCore.getClass().getDeclaredField("mHasSelection");
            mContentViewCoreHasSelection.setAccessible(true);
            // mHasInsertion
            mContentViewCoreHasInsertion = mContentViewCore.getClass().getDeclaredField("mHasInsertion");
            mContentViewCoreHasInsertion.setAccessible(true);

            // Android menu disable
            ContentViewCore.SskwvSettings skwvSettings = ContentViewCore.mSskwvSettings;
            skwvSettings.enableActionModeOnSelect = false;
            skwvSettings.enableShowPastePopup = false;

            // set listener
            mContentViewCore.setSelectionEventListener(new ContentViewCore.ISelectionEventListener() {
                @Override
                public void onSelectionChanged(String selectedText){
                    if (mSelectionListener != null) {
                        mSelectionListener.onSelectionChanged(selectedText);
                    }
                }
                @Override
                public void onSelectionEvent(int eventType, float posXDip, float posYDip) {
                    if (mSelectionListener != null) {
                        mSelectionListener.onSelectionEvent(eventType, posXDip, posYDip);
                    }
                }
            });

            // RenderCoordinates
            Field renderCoordinatesF = mContentViewCore.getClass().getDeclaredField("mRenderCoordinates");
            renderCoordinatesF.setAccessible(true);
            // Taken from the same ContentViewCore; it stays null if an earlier step threw one of
            // the caught exceptions, since the catch blocks only print the trace.
            mRenderCoordinates = (RenderCoordinates) renderCoordinatesF.get(mContentViewCore);

        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * 内部実装用インスタンス取得
     * @param xWalkView XWalkView
     * @return インスタンス
     */
    public static XvInternal newInstance(XWalkView xWalkView) {
        return new XvInternal(xWalkView);
    }

    /**
     * 挿入カーソルがあるかどうか
     * @return 挿入カーソルがあるかどうか
     */
    @Override
    public boolean hasInsertion() {
        // Reads the core's private flag on every call instead of caching it, so the answer follows
        // the current state.
        boolean b = false;
        if (mContentViewCoreHasInsertion != null) {
            try {
                b = mContentViewCoreHasInsertion.getBoolean(mContentViewCore);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * 選択範囲があるかどうか
     * @return 選択範囲があるかどうか
     */
    @Override
    public boolean hasSelection() {
        boolean b = false;
        if (mContentViewCoreHasSelection != null) {
            try {
                b = mContentViewCoreHasSelection.getBoolean(mContentViewCore);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * 選択状態, または選択範囲取得中かどうか
     * @return 選択状態, または選択範囲取得中の場合 true
     */
    @Override
    public boolean isSelectorActivated() {
        // True when text is selected or an insertion cursor is shown; each side reads its flag
        // through reflection.
        return (hasSelection() || hasInsertion());
    }

    /**
     * 選択イベントを文字列にして返す
     * @param eventType SelectionEventType
     * @return イベント名
     */
    public static String selectionEventString(int eventType) {
        final String textColon = "kSelectionShown";
        final String textDrag = "kSelectionDragStopped";
        final String textTap = "kInsertionShown";
        final String none = "out_of_range";
        // Maps SelectionEventType values 0 to 8 to their names for logging; any other value,
        // negative ones included, gives "out_of_range". Example: 3 gives "kSelectionDragStopped".
        switch (eventType) {
            case 0:                return textColon;
            case 1:                return "kSelectionCleared";
            case 2:                return "kSelectionDragStarted";
            case 3:                return textDrag;
            case 4:                return textTap;
            case 5:                return "kInsertionMoved";
            case 6:                return "kInsertionTapped";
            case 7:                return "kInsertionCleared";
            case 8:                return "kInsertionDragStarted";
            default:               return none;
        }
    }

    /**
     * RenderCoordinates取得
     * @return RenderCoordinates
     */
    @Override
    public RenderCoordinates getRenderCoordinates() {
        return mRenderCoordinates;
    }


    /**
     * Null when the render view's field held no TextureView or the lookup failed.
     */
    @Nullable
    @Override
    public TextureView getTextureView() {
        return mTextureView;
    }

    /**
     * Listenerセット
     * @param selectionListener リスナー, null可
     */
    @Override
    public void setSelectionListener(@Nullable IXvSelectionListener selectionListener) {
        // Passing null stops forwarding without removing the listener installed on the core.
        mSelectionListener = selectionListener;
    }
}
