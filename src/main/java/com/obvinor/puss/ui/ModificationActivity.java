/*
 * Lets the user edit a single text value and hands it back to the caller. The caller starts it for
 * a result with the current content, the text is shown in an EditText with the cursor at its end,
 * and the submit button returns the edited text under the "content" extra with RESULT_OK.
 */
package com.obvinor.puss.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obvinor.puss.R;

public class ModificationActivity extends PussRootActivity {
    private EditText editText;
    private String hint;
    private String content = "";

   

    /**
     * The caller gets the edited text in onActivityResult for this requestCode, read from the
     * "content" extra.
     */
    public static void startModificationActivity(Activity from, String hint,
            String content, int requestCode){
    	Intent intent = new Intent(from, ModificationActivity.class);
    	intent.putExtra("hint", hint);
    	intent.putExtra("content", content);
    	from.startActivityForResult(intent, requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification);
        // initData must run before initView, because initView uses content.
        initData();
        initBar();
        initView();
    }
    private void initData() {
        hint = getIntent().getStringExtra("hint");
        // getStringExtra gives null when the extra is absent, and initView calls length() on
        // content, so callers must pass a non-null content.
        content = getIntent().getStringExtra("content");
    }
    private void initView() {
        editText = (EditText) findViewById(R.id.editText);
        editText.setText(content);
        // Places the cursor after the last character. For example, "cat" gives selection 3.
        editText.setSelection(content.length());
    }
	@Override
	protected void initBar() {
		super.initBar();
		actionBar.getTitle().setText("修改");
		actionBar.getRight().setVisibility(View.VISIBLE);
		actionBar.getRight().setText("提交");
		actionBar.getRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
				intent.putExtra("content", editText.getText().toString());  
				// Leaving with the back key skips this, so the caller receives RESULT_CANCELED and
				// no content.
				setResult(RESULT_OK, intent);  
				finish();
			} 
		});
	}  
    
}
