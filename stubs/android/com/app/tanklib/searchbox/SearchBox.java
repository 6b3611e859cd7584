/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): a search bar with
 * a result list, hidden until opened. Each text change goes to the adapter's filter() and to the
 * listener; the keyboard's search key calls onSearch. Written from the app's callers.
 */
package com.app.tanklib.searchbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SearchBox extends LinearLayout {

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged();

        void onSearch(String searchTerm);

        void onSearchCleared();
    }

    private final EditText edit;
    private final ProgressBar progress;
    private final ListView results;
    private SearchAdapter adapter;
    private SearchListener searchListener;
    private boolean open;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        edit = new EditText(context);
        edit.setHint("搜索");
        edit.setSingleLine(true);
        edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        bar.addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        bar.addView(progress);
        addTextButton(bar, "×").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.setText("");
            }
        });
        addTextButton(bar, "取消").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSearch();
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        results = new ListView(context);
        addView(results, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
                if (searchListener != null) {
                    searchListener.onSearchTermChanged();
                    if (s.length() == 0) {
                        searchListener.onSearchCleared();
                    }
                }
            }
        });
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchListener != null) {
                    searchListener.onSearch(getSearchText());
                }
                return true;
            }
        });
        setVisibility(GONE);
    }

    /** Once shown, the box covers the whole of its parent (the list it filters), whatever height the layout gives it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private TextView addTextButton(LinearLayout bar, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(16);
        button.setPadding(24, 16, 24, 16);
        bar.addView(button);
        return button;
    }

    /** Voice input is not offered by this stand-in. */
    public void enableVoiceRecognition(Activity activity) {
    }

    public void setSearchAdapter(SearchAdapter adapter) {
        this.adapter = adapter;
        results.setAdapter(adapter);
    }

    /** This stand-in's bar has no menu button, so the listener is never called. */
    public void setMenuListener(MenuListener listener) {
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public String getSearchText() {
        return edit.getText().toString();
    }

    public boolean searchOpen() {
        return open;
    }

    /** Opens the box (over the view with the given id, in the original with an animation) and focuses the text. */
    public void revealFromMenuItem(int viewId, Activity activity) {
        open = true;
        setVisibility(VISIBLE);
        edit.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        if (searchListener != null) {
            searchListener.onSearchOpened();
        }
    }

    /** Hides the box. */
    public void hideCircularly(Activity activity) {
        hideInput();
        setVisibility(GONE);
    }

    /** Opens a closed box; closes an open one (clearing its text) and tells the listener, which hides it. */
    public void toggleSearch() {
        if (!open) {
            revealFromMenuItem(0, null);
            return;
        }
        open = false;
        edit.setText("");
        hideInput();
        if (searchListener != null) {
            searchListener.onSearchClosed();
        }
    }

    public void hideInput() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /** Shows or hides the busy spinner in the bar. */
    public void showLoading(boolean show) {
        progress.setVisibility(show ? VISIBLE : GONE);
    }
}
