/*
 * Inflates view_search into itself and forwards the text field's events to one optional listener.
 * Every text change sends the whole current text. A search action from the keyboard or a tap on
 * the search icon both go through submit and send the text as a query. Each path checks for a null
 * listener, so events that arrive before setSearchViewListener are dropped.
 */
package com.fenvetia.androidrecruit.customUI;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.callback.SimpleTextWatcher;

/**
 * 搜索框：输入时回调onQueryTextChange，点搜索键或输入法的搜索时回调onQueryTextSubmit
 */
public class SearchView extends LinearLayout {
    private EditText searchInput;
    private SearchViewListener listener;

    public interface SearchViewListener {
        void onQueryTextChange(String text);

        void onQueryTextSubmit(String query);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout's views as children, which is why
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_search, this);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onQueryTextChange(s.toString());
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submit();
                    // Returning true consumes the search action; other actions return false so the
                    // editor handles them as usual.
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.iv_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }

    private void submit() {
        if (listener != null) {
            // The text is sent untrimmed, and an empty field still submits an empty string.
            listener.onQueryTextSubmit(searchInput.getText().toString());
        }
    }
}
