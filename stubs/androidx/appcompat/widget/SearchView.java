// Stands in for androidx.appcompat.widget.SearchView (AndroidX AppCompat library): a search field that behaves like
// android.widget.SearchView (iconified search button, query text, close button, query/close/search-click listeners).
// Its text field and close button carry the app's ids search_src_text and search_close_btn, so callers find them.
package androidx.appcompat.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {

    /** Called when the query text is submitted or changes. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /** Called when the search view closes; returning true keeps the default clearing and collapsing from happening. */
    public interface OnCloseListener {
        boolean onClose();
    }

    /** The query text field. */
    public static class SearchAutoComplete extends AutoCompleteTextView {
        public SearchAutoComplete(Context context) {
            super(context);
        }

        public SearchAutoComplete(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SearchAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    private final ImageView searchButton;
    private final SearchAutoComplete searchSrcText;
    private final ImageView closeButton;

    private OnQueryTextListener onQueryTextListener;
    private OnCloseListener onCloseListener;
    private OnClickListener onSearchClickListener;
    private boolean iconified = true;
    private CharSequence queryHint;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Unlike AppCompat's SearchView, no SearchView attributes (query hint, iconifiedByDefault
        // and the like) are read from attrs; it only reaches LinearLayout, and the view starts
        // collapsed.
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        searchButton = new ImageView(context);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setOnClickListener(v -> onSearchClicked());
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        searchSrcText = new SearchAutoComplete(context);
        searchSrcText.setId(appId(context, "search_src_text"));
        searchSrcText.setSingleLine(true);
        searchSrcText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchSrcText.setBackground(null);
        searchSrcText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCloseButton();
                // Unlike AppCompat's SearchView, which reports only a text that differs from the
                // last one reported, every change is reported here, including setting the same
                // text again.
                if (onQueryTextListener != null) onQueryTextListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchSrcText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                onSubmitQuery();
                return true;
            }
            return false;
        });
        addView(searchSrcText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        closeButton = new ImageView(context);
        closeButton.setId(appId(context, "search_close_btn"));
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(v -> onCloseClicked());
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        updateViewsVisibility(true);
    }

    /** The app's resource id of the given name (the ids appcompat merges into the app's R). */
    private static int appId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setOnSearchClickListener(OnClickListener listener) {
        onSearchClickListener = listener;
    }

    public CharSequence getQuery() {
        return searchSrcText.getText();
    }

    public void setQuery(CharSequence query, boolean submit) {
        searchSrcText.setText(query);
        if (query != null) searchSrcText.setSelection(searchSrcText.length());
        if (submit && query != null && query.length() > 0) onSubmitQuery();
    }

    public CharSequence getQueryHint() {
        return queryHint;
    }

    public void setQueryHint(CharSequence hint) {
        queryHint = hint;
        searchSrcText.setHint(hint);
    }

    public boolean isIconified() {
        return iconified;
    }

    public void setIconified(boolean iconify) {
        if (iconify) onCloseClicked();
        else onSearchClicked();
    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        searchSrcText.clearFocus();
    }

    private void onSearchClicked() {
        updateViewsVisibility(false);
        // Unlike AppCompat's SearchView, the soft keyboard is not shown on expanding.
        searchSrcText.requestFocus();
        if (onSearchClickListener != null) onSearchClickListener.onClick(this);
    }

    private void onCloseClicked() {
        if (searchSrcText.getText().length() == 0) {
            if (onCloseListener == null || !onCloseListener.onClose()) {
                clearFocus();
                updateViewsVisibility(true);
            }
        } else {
            searchSrcText.setText("");
            searchSrcText.requestFocus();
        }
    }

    private void onSubmitQuery() {
        CharSequence query = searchSrcText.getText();
        // Unlike AppCompat's SearchView, a query of only spaces is submitted here, and an
        // unhandled submit only clears focus: no searchable is launched and the keyboard is not
        // hidden.
        if (query != null && query.length() > 0) {
            if (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query.toString())) {
                searchSrcText.clearFocus();
            }
        }
    }

    private void updateViewsVisibility(boolean collapsed) {
        iconified = collapsed;
        searchButton.setVisibility(collapsed ? VISIBLE : GONE);
        searchSrcText.setVisibility(collapsed ? GONE : VISIBLE);
        updateCloseButton();
    }

    private void updateCloseButton() {
        closeButton.setVisibility(iconified ? GONE : VISIBLE);
    }
}
