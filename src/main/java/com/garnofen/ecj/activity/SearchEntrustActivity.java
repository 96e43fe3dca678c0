/*
 * Searches users by name so that one can be chosen as an entrusted party. The search button, the
 * IME search action or Enter starts a FindUserTask2. The task calls SearchFindUserTask with the
 * intent's "bizType" and the typed name, showing a modal progress dialog meanwhile. Tapping a row
 * returns that user's "UserId" with RESULT_OK, unless the row is the logged-in user.
 */
package com.garnofen.ecj.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.garnofen.ecj.adapter.EntrustSearchAdapter;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.model.FindUser;
import com.garnofen.ecj.protocol.SearchFindUserTask;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SearchEntrustActivity extends AppCompatActivity
        implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, EntrustSearchAdapter.EntrustClickListener {
    /**
     * Read from the "bizType" intent extra and sent unchanged with every query.
     */
    private String bizType;
    private RecyclerView recyclerView;
    private EntrustSearchAdapter adapter;
    /**
     * A raw list shared with the adapter. showResult refills it in place.
     */
    private List results;
    private EditText searchEdit;
    private ImageButton searchButton;

    /**
     * The field is non-null while a query runs. It makes repeated search triggers do nothing until
     * showResult or onCancelled clears it.
     */
    private FindUserTask2 searchTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_search_entrust_name));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bizType = getIntent().getStringExtra("bizType");
        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchEdit.setHint("请输入委托人姓名");
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);

        searchButton = (ImageButton) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.list_insure_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        results = new ArrayList();
        adapter = new EntrustSearchAdapter(results);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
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
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Emptying the field, or leaving only spaces (for example "  " trims to ""), clears shown
        // rows. The size check skips a refresh when nothing is shown.
        if (TextUtils.isEmpty(charSequence.toString().trim()) && results.size() > 0) {
            results.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    @Override
    public void onClick(View view) {
        if (searchButton == view) {
            String q = searchEdit.getText().toString();
            // Only an empty string is rejected. A query of spaces is sent as typed.
            if (TextUtils.isEmpty(q)) {
                Toast.makeText(this, "请输入查询条件", Toast.LENGTH_SHORT).show();
            } else if (searchTask == null) {
                hideKeyboard();
                searchTask = new FindUserTask2(this, bizType);
                searchTask.execute(q);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The edit text is set to IME_ACTION_SEARCH; that action or the Enter key starts a search.
        if (i == EditorInfo.IME_ACTION_SEARCH
                || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String q = searchEdit.getText().toString();
            if (TextUtils.isEmpty(q)) {
                Toast.makeText(this, "请输入查询条件", Toast.LENGTH_SHORT).show();
            } else if (searchTask == null) {
                hideKeyboard();
                searchTask = new FindUserTask2(this, bizType);
                searchTask.execute(q);
            }
        }
        // Returning false leaves the event unconsumed, so the editor's default handling also runs.
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token is used so the keyboard hides whichever view has focus.
        inputMgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchTask != null) {
            // the dialog goes with the screen; onCancelled follows
            searchTask.progressDialog.dismiss();
            searchTask.cancel(true);
        }
    }


    @Override
    public void onItemClick(FindUser findUser) {
        // The check compares user names against the logged-in user.
        if (NxtApp.instance.currentUser.getUserName().equals(findUser.getUserName()))
            Toast.makeText(this, "不可委托给自己", Toast.LENGTH_SHORT).show();
        else {
            setResult(RESULT_OK, new Intent().putExtra("UserId", findUser.getUserId()));
            finish();
        }
    }



    /**
     * Runs one user query. The dialog and the context it holds are released in showResult or
     * onCancelled.
     */
    class FindUserTask2 extends AsyncTask<String, Void, SearchFindUserTask.CommonResponse> {
        private Context context;
        private String bizType;
        /**
         * Created in onPreExecute as non-cancelable. It is dismissed in showResult, onCancelled or
         * onDestroy.
         */
        private ProgressDialog progressDialog;

        public FindUserTask2(Context context, String bizType) {
            this.context = context;
            this.bizType = bizType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("请稍后...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * An RxAppException becomes an empty response whose message carries the error type. That
         * way showResult gets a response either way and can show its message in the failure toast.
         */
        protected SearchFindUserTask.CommonResponse queryUser(String... strings) {
            String keyword = strings[0];
            SearchFindUserTask.CommonResponse response;

            Hashtable<String, Object> params = new Hashtable<>();
            params.put("bizType", bizType);
            params.put("userName", keyword);
            try {
                response = new SearchFindUserTask().execute(params, context);
            } catch (RxAppException e) {
                e.printStackTrace();
                response = new SearchFindUserTask.CommonResponse();
                response.setMsg("应用错误：" + e.getType());
            }
            return response;
        }

        /**
         * Clears the running-task marker and dismisses the dialog first. An ok response always
         * empties the list before refilling, so a zero-user result removes old rows and shows
         * "无查询数据".
         */
        protected void showResult(SearchFindUserTask.CommonResponse commonResponse) {
            super.onPostExecute(commonResponse);
            searchTask = null;
            progressDialog.dismiss();

            if (commonResponse != null && commonResponse.isOk()) {
                results.clear();
                if (commonResponse.findUser.size() > 0) {
                    results.addAll(commonResponse.findUser);
                } else {
                    Toast.makeText(context, "无查询数据", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(context, commonResponse == null ? "数据获取失败" : commonResponse.getMsg(), Toast.LENGTH_SHORT).show();
            }
            // Dropping the context means the finished task no longer refers to the activity.
            context = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            searchTask = null;
            progressDialog.dismiss();
            context = null;
        }


        @Override
        protected SearchFindUserTask.CommonResponse doInBackground(String... strings) {
            return queryUser(strings);
        }

        @Override
        protected void onPostExecute(SearchFindUserTask.CommonResponse commonResponse) {
            showResult(commonResponse);
        }
    }
}
