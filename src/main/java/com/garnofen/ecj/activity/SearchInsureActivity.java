/*
 * Lets the user type a free-text query, runs it on a background task through SearchInsureTask
 * under the key "queryCondition", and lists the returned SynPly rows in a RecyclerView. Tapping a
 * row posts a SearchSynPlyBean on the default EventBus with that row's policy number and shape
 * list, then closes the screen. The search button and the keyboard's search action both start a
 * search the same way. The searchTask field is non-null only while a search runs, which stops a
 * second one from starting. Clearing the text box empties the list.
 */
package com.garnofen.ecj.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garnofen.ecj.R;
import com.garnofen.ecj.adapter.InsureSearchAdapter;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.event.SearchSynPlyBean;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.protocol.SearchInsureTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/*
查询承保单的界面
 */
public class SearchInsureActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, InsureSearchAdapter.InsureSearchClickListener {
    /**
     * Passed to the adapter when it is created. Results are changed in place, by clearing and
     * adding, and each change is followed by notifyDataSetChanged.
     */
    private List<SynPly> plies = new ArrayList<>();

    private RecyclerView resultList;
    private InsureSearchAdapter resultAdapter;
    private EditText searchEdit;
    private ImageButton searchButton;
    /**
     * Set when a search starts and cleared by showResult or onCancelled. Both search entry points
     * start a task only while this is null.
     */
    private InsureSearchTask searchTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_search_insure_name));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchEdit.setHint("\u6295\u4fdd\u5355\u53f7/\u6295\u4fdd\u5730\u5740/\u5907\u6ce8");
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchButton = (ImageButton) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        resultList = (RecyclerView) findViewById(R.id.list_insure_search);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setItemAnimator(new DefaultItemAnimator());
        resultAdapter = new InsureSearchAdapter(plies);
        resultList.setAdapter(resultAdapter);
        resultAdapter.setListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(SynPly ply) {
        // Hands the chosen row's policy number and shape list to any SearchSynPlyBean subscriber,
        // then closes this screen.
        SearchSynPlyBean bean = new SearchSynPlyBean();
        bean.setPlyNo(ply.getPlyNo());
        bean.setShapeList(ply.getShapeList());
        EventBus.getDefault().post(bean);

        finish();
    }

    @Override
    public void onClick(View v) {
        if (searchButton == v) {
            String query = searchEdit.getText().toString();
            // Empty text only shows a toast. Non-empty text starts a task unless one is already
            // running, in which case the tap is ignored.
            if (TextUtils.isEmpty(query)) {
                Toast.makeText(this, "\u8bf7\u8f93\u5165\u67e5\u8be2\u6761\u4ef6", Toast.LENGTH_SHORT).show();
            } else if (searchTask == null) {
                hideKeyboard();
                searchTask = new InsureSearchTask(this);
                searchTask.execute(query);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Emptying the box, or leaving only spaces, clears the results. The size check skips a
        // refresh when nothing is shown.
        if (TextUtils.isEmpty(s.toString().trim())) {
            if (plies.size() > 0) {
                plies.clear();
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // A search starts on the keyboard's SEARCH action or on an Enter key event. Returning false
        // lets the editor continue its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Uses the same checks as the search button: empty text only shows a toast, and a
            // running task blocks another.
            String query = searchEdit.getText().toString();
            if (TextUtils.isEmpty(query)) {
                Toast.makeText(this, "\u8bf7\u8f93\u5165\u67e5\u8be2\u6761\u4ef6", Toast.LENGTH_SHORT).show();
            } else if (searchTask == null) {
                hideKeyboard();
                searchTask = new InsureSearchTask(this);
                searchTask.execute(query);
            }

        }
        return false;
    }

    /**
     * 隐藏虚拟键盘
     */
    private void hideKeyboard() {
        // The decor view's token belongs to the whole window, so the keyboard closes whichever
        // field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Inner, non-static task. Its main-thread callbacks read and reset the activity's searchTask,
     * plies and resultAdapter.
     */
    class InsureSearchTask extends AsyncTask<String, Void, SearchInsureTask.CommonResponse> {

        private Context context;
        private ProgressDialog progressDialog;

        public InsureSearchTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user cannot dismiss it while the request runs.
            // It is dismissed only in showResult, in onCancelled or in onDestroy.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("\u8bf7\u7a0d\u540e...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected SearchInsureTask.CommonResponse doInBackground(String... params) {
            return query(params);
        }

        @Override
        protected void onPostExecute(SearchInsureTask.CommonResponse response) {
            showResult(response);
        }

        protected SearchInsureTask.CommonResponse query(String... params) {
            SearchInsureTask.CommonResponse response = null;
            // Only the first argument is read. Both call sites pass the single query string.
            String query = params[0];

            Hashtable<String, Object> queryParams = new Hashtable<String, Object>();
            queryParams.put("queryCondition", query);
            try {
                // Runs on the background thread and is given the application context rather than
                // the activity.
                response = new SearchInsureTask()
                        .execute(queryParams, context.getApplicationContext());
            } catch (RxAppException e) {
                e.printStackTrace();
                // An RxAppException is turned into a response whose message is built from the
                // exception's type. This gives showResult a message to show instead of a null.
                response = new SearchInsureTask.CommonResponse();
                response.setMsg("\u5e94\u7528\u9519\u8bef\uff1a" + e.getType());
            }

            return response;
        }

        protected void showResult(SearchInsureTask.CommonResponse response) {
            super.onPostExecute(response);
            // Cleared first, so a new search can start once this result is handled.
            searchTask = null;
            progressDialog.dismiss();
            // A null response gets a fixed failure text. A response that is not OK shows its own
            // message.
            if (response == null || !response.isOk()) {
                Toast.makeText(context, response == null ? "数据获取失败" : response.getMsg(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Results are replaced only when the response has a list. A null bean or null list
                // leaves the old results on screen. An empty list clears them and shows a toast.
                if (response.bean != null && response.bean.getList() != null) {
                    plies.clear();
                    if (response.bean.getList().size() > 0) {
                        plies.addAll(response.bean.getList());
                    } else {
                        Toast.makeText(context, "\u65e0\u67e5\u8be2\u6570\u636e", Toast.LENGTH_SHORT).show();
                    }
                    resultAdapter.notifyDataSetChanged();
                }

            }
            // Drops the activity reference now that the task is done.
            context = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            context = null;
            searchTask = null;
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchTask != null) {
            // The dialog goes with the screen. After cancel(true), onCancelled runs instead of
            // onPostExecute and clears searchTask.
            searchTask.progressDialog.dismiss();
            searchTask.cancel(true);
        }
    }
}
