// Stands in for the supernova emoji library's EmojIconActions: the emoji button opens and closes a small
// emoji panel (a PopupWindow by the button) whose emoji are typed into the edit text.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * Clicks on the button toggle a fixed grid of sixteen emoji, shown as a drop-down by the button,
 * and the keyboard listener is called when this panel opens or closes; the library's panel instead
 * takes the soft keyboard's place at the bottom of the root view, and its listener reports the
 * soft keyboard itself opening and closing.
 */
public class EmojIconActions {
    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    private static final int[] EMOJI = {0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F609, 0x1F60E, 0x1F914, 0x1F622,
            0x1F621, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F44B, 0x2764, 0x1F525, 0x1F389};

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView button;
    private int keyboardIcon, smileyIcon;
    private KeyboardListener listener;
    private PopupWindow popup;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView button) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.button = button;
    }

    public void ShowEmojIcon() {
        button.setOnClickListener(v -> {
            if (isOpen()) popup.dismiss();
            else open();
        });
        // A panel left open would outlive the screen it belongs to.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {}

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (isOpen()) popup.dismiss();
            }
        });
    }

    public void setIconsIds(int keyboardIconId, int smileyIconId) {
        keyboardIcon = keyboardIconId;
        smileyIcon = smileyIconId;
        updateIcon();
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    private boolean isOpen() {
        return popup != null && popup.isShowing();
    }

    private void open() {
        if (popup == null) {
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(8);
            grid.setBackgroundColor(Color.WHITE);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            for (int codePoint : EMOJI) {
                final String emoji = new String(Character.toChars(codePoint));
                TextView item = new TextView(context);
                item.setText(emoji);
                item.setTextSize(24);
                item.setPadding(pad, pad, pad, pad);
                item.setOnClickListener(v -> insert(emoji));
                grid.addView(item);
            }
            popup = new PopupWindow(grid, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setElevation(pad);
            popup.setOnDismissListener(() -> {
                updateIcon();
                if (listener != null) listener.onKeyboardClose();
            });
        }
        popup.showAsDropDown(button); // above the button when there is no room below it
        updateIcon();
        if (listener != null) listener.onKeyboardOpen();
    }

    private void insert(String emoji) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart(), end = editText.getSelectionEnd();
        if (start < 0) start = end = text.length();
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    private void updateIcon() {
        int icon = isOpen() ? keyboardIcon : smileyIcon;
        if (icon != 0) button.setImageResource(icon);
    }
}
