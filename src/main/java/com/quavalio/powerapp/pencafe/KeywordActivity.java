/*
 * Manages a list of alert keywords that is persisted in PrefStore as one comma-joined string under
 * PREF_ALIM_KEYWORD, plus an on/off switch stored under PREF_ALIM_KEYWORD_TOGGLE. onCreate wires
 * the views, applies the saved switch state, then fills the adapter from getKeywords. A keyword
 * entered by the keyboard's done action or the add button must pass validateKeyword before
 * addKeyword enforces the ten-item cap and duplicate rule, saves the string, and reloads the
 * adapter from storage. A text watcher raises an alert dialog as the user types, either for a
 * special character or on reaching 15 characters; both paths share the dialog fields.
 */
package com.quavalio.powerapp.pencafe;

import app.keyword.KeywordAdapter;

import util.AppUtils;
import app.util.FontProvider;
import util.PrefStore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordActivity extends Activity implements OnClickListener {
	/**
	 * Mirrors the switch state and gates input focusability, the adapter's delete mode and the add
	 * button.
	 */
	private boolean keywordEnabled = false;
	/**
	 * Handed to the adapter as its initial list; later loads replace the items through setItems.
	 */
	private ArrayList keywords = new ArrayList();
	private TextView titleView;
	private ImageView toggleButton;
	private KeywordAdapter keywordAdapter;
	private ListView keywordList;
	private TextView countView;
	private EditText keywordInput;
	private TextView addButton;
	private PrefStore prefs;
	private Context context;
	/**
	 * These four fields hold the most recently built alert; the length-limit path and the
	 * special-character path both overwrite them.
	 */
	private boolean dialogShowing = false;
	private Dialog dialog = null;
	private String message = null;
	private JsResult jsResult = null;
	private OnClickListener confirmListener = null;
	/**
	 * Keeps the 15-character alert from reopening on each change until the length drops below 15
	 * again.
	 */
	private boolean limitNotified = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyword_layout);
		// Assigned before initViews, which needs it for string lookups and to build the adapter.
		context = this;
		prefs = new PrefStore(this);
		initViews();
		applyTitleFont();
		// Runs after initViews because it touches toggleButton, keywordInput and keywordAdapter.
		loadToggleState();
		
		// 키워드 리스트 로딩
		ArrayList list = getKeywords();
		// getKeywords returns null when nothing is saved, and the adapter then keeps its initial
		// empty list.
		if (list != null) {
			keywordAdapter.setItems(list);
			keywordAdapter.notifyDataSetChanged();
		}
	}
	
	private void initViews() {
		TextView t = null;
		t = (TextView)findViewById(R.id.title_view);
		t.setText(AppUtils.getString(context, R.string.keyword_title));
		t = (TextView)findViewById(R.id.toggle_desc);
		t.setText(AppUtils.getString(context, R.string.keyword_desc));
		t = (TextView)findViewById(R.id.input_desc);
		t.setText(AppUtils.getString(context, R.string.keyword_enter_desc));
		
		// The same view is fetched again as an EditText below; this lookup only sets its hint.
		t = (TextView)findViewById(R.id.keyword_input);
		t.setHint(AppUtils.getString(context, R.string.keyword_hint));
		titleView = (TextView)findViewById(R.id.alim_title);
		titleView.setOnClickListener(this);
		
		toggleButton = (ImageView)findViewById(R.id.keyword_toggle_button);
		toggleButton.setOnClickListener(this);
		countView = (TextView)findViewById(R.id.keyword_input_count);
		
		keywordInput = (EditText)findViewById(R.id.keyword_input);
		keywordInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 키워드 검증 및 팝업 
				warnSpecialCharacter(s.toString());
				// Example: typing to 15 shows the alert, deleting to 14 re-arms it, and typing
				// back to 15 shows it again; a paste that jumps past 15 never hits the equality
				// check.
				if (s.length() < 15) 
					limitNotified = false;
				if (s.length() == 15 && !limitNotified) {
					limitNotified = true; // 알림 중복팝업 방지
					confirmListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.btnRight) {
								AppUtils.dismissDialog();
								dialogShowing = false;
							}
						}
					};
					message = "한글,영문,숫자 포함 최대 입력가능 글자는 " + String.valueOf(15) + " 자 입니다.";
					dialog = AppUtils.createAlertDialog(context, message, confirmListener, true);
					dialogShowing = true;
					dialog.show();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the done action is consumed; returning false for any other action leaves it
				// to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String s = keywordInput.getText().toString();
					// Unlike the add button, this path does not read keywordEnabled; it depends on
					// setInputEnabled making the field unreachable while the switch is off.
					if (validateKeyword(s)) {
						addKeyword(s);
						hideKeyboard();
					}
					return true;
				}
				return false;
			}
		});
		
		addButton = (TextView)findViewById(R.id.keyword_add_button);
		addButton.setText(AppUtils.getString(context, R.string.keyword_insert));
		addButton.setOnClickListener(this);
		
		keywordList = (ListView)findViewById(R.id.keyword_list_view);
		keywordAdapter = new KeywordAdapter(context, R.layout.keyword_item, keywords);
		keywordList.setAdapter(keywordAdapter);
	}
	
	/**
	 * 키워드 검증
	 * 1.공백이면 경고 메시지표시 후 돌아감
	 * */
	private boolean validateKeyword(String s) {
		// Three checks in order, each showing its own toast on failure: empty, then any ASCII
		// space, then a whole-string pattern match. Example: "ab c" fails at the space loop,
		// "abc!" fails the pattern, and "가나1" passes.
		if (s.length() == 0) { // 공백체크
			Toast.makeText(context, AppUtils.getString(context, R.string.keyword_toast_input), Toast.LENGTH_LONG).show();
			return false;
		} else {
			// 공백 포함 여부 검사
			char[]a = s.toCharArray();
			int len = a.length;
			for (int i = 0; i < len; i++) {
				if (a[i] == ' ') {
					Toast.makeText(context, AppUtils.getString(context, R.string.voice_toast_no_special_char), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			
			// 특수문자 없는지 검사
			Pattern p = Pattern.compile("[0-9|a-z|A-Z|ㄱ-ㅎ|ㅏ-ㅣ|가-힣]*");
			Matcher m = p.matcher(s);
			if (m.matches()) {
				return true;
			} else {
				Toast.makeText(context, AppUtils.getString(context, R.string.voice_toast_no_special_char), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}
	
	/**
	 * 키워드 알림 토글스위치 및 플래그 값 로딩해옴
	 */
	private void loadToggleState() {
		// 키워드 알림 온/오프 토글 버튼
		String state = prefs.getString("PREF_ALIM_KEYWORD_TOGGLE", null);
		// A missing value means off; a value other than "on" or "off" leaves keywordEnabled at its
		// field default of false. Only the "on" branch sets the view tag, which onClick later
		// reads.
		if (state != null) {
			if (state.equals("off")) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off);
				keywordEnabled = false;
			} else if (state.equals("on")) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on);
				toggleButton.setTag("on");
				keywordEnabled = true;
			}
		} else {
			toggleButton.setBackgroundResource(R.drawable.toggle_off);
			keywordEnabled = false;
		}
		
		// Applied after every branch, so the input field and delete mode always match
		// keywordEnabled.
		setInputEnabled(keywordEnabled);
		keywordAdapter.setDeleteMode(keywordEnabled);
	}
	
	private void applyTitleFont() {
		Typeface tf = FontProvider.getTypeface(this, FontProvider.FontStyle.TITLE_FONT);
		titleView.setTypeface(tf);
	}
	
	/**
	 * All three flags are set together so the field can gain focus neither by touch nor by key
	 * navigation.
	 */
	private void setInputEnabled(boolean enabled) {
		keywordInput.setFocusable(enabled);
		keywordInput.setClickable(enabled);
		keywordInput.setFocusableInTouchMode(enabled);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.keyword_toggle_button: // 키워드 알림 기능 토글스위치
			String tag = (String)toggleButton.getTag();
			// Stays empty if the tag is neither value, and the empty string is then saved as the
			// switch state.
			String data = "";
			// The tag is read rather than keywordEnabled, so the layout must give the toggle an
			// initial "on" or "off" tag or this throws; loadToggleState sets it to a saved "on".
			if (tag.equals("off")) {
				toggleButton.setBackgroundResource(R.drawable.toggle_on);
				data = "on";
				keywordEnabled = true;
			} else if (tag.equals("on")) {
				toggleButton.setBackgroundResource(R.drawable.toggle_off);
				data = "off";
				keywordEnabled = false;
			}
			setInputEnabled(keywordEnabled);
			toggleButton.setTag(data);
			prefs.putString("PREF_ALIM_KEYWORD_TOGGLE", data);
			keywordAdapter.setDeleteMode(keywordEnabled);
			// Turning the switch on with no saved keywords focuses the field and forces the soft
			// keyboard up so the user can type at once.
			if (keywordAdapter.itemCount() == 0 && keywordEnabled) {
				keywordInput.requestFocus();
				InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			
			if (keywordEnabled == false) hideKeyboard();
			
			keywordAdapter.notifyDataSetChanged();
			break;
		case R.id.keyword_add_button:
			if (!keywordEnabled) {
				Toast.makeText(context, AppUtils.getString(context, R.string.alim_keyword_toggle_guide), Toast.LENGTH_SHORT).show();
				return;
			}
			
			String input = keywordInput.getText().toString();
			if (validateKeyword(input)) {
				addKeyword(input);
				hideKeyboard();
			}
			break;
		case R.id.alim_title:
			finish();
			break;
		}
	}
	
	public void addKeyword(String keyword) {
		// The cap is read from the adapter's count, matching the "/ 10" shown by setKeywordCount.
		if (keywordAdapter.itemCount() == 10) {
			Toast.makeText(context, AppUtils.getString(context, R.string.keyword_toast_max), Toast.LENGTH_LONG).show();
			return;
		}
		// The duplicate check runs only when something is already saved and uses exact,
		// case-sensitive string equality.
		String value = prefs.getString("PREF_ALIM_KEYWORD", null);
		if (value != null) {
			ArrayList list = getKeywords();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				String e = (String)list.get(i);
				if (e.equals(keyword)) {
					Toast.makeText(context, AppUtils.getString(context, R.string.voice_toast_input_dup), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Example: a saved "a,b" plus "c" becomes "a,b,c"; commas cannot enter a keyword
			// because validateKeyword rejects them.
			value += ("," + keyword);
		} else {
			value = keyword;
		}
		prefs.putString("PREF_ALIM_KEYWORD", value);
		// Reloads from storage so the adapter shows exactly what was persisted.
		keywordAdapter.setItems(getKeywords());
		keywordAdapter.notifyDataSetChanged();
		// Clears any in-progress IME composition before emptying the text.
		keywordInput.clearComposingText();
		keywordInput.setText("");
	}
	
	public void removeKeyword(int pos) {
		// (1) 선택된 위치 아이템값을 삭제
		String value = "";
		ArrayList list = getKeywords();
		if (list != null) {
			// pos must be a valid index into the saved list, or this throws
			// IndexOutOfBoundsException.
			list.remove(pos);
			int size = list.size();
			if (size == 0) {
				value = null;
			} else {
				for (int i = 0; i < size; i++) {
					value += ((String)list.get(i));
					if (i != size - 1) {
						value += ",";
					}
				}
			}
		}
		
		// (2) 문자열로 다시 붙여서 저장
		prefs.putString("PREF_ALIM_KEYWORD", value);
		
		// (3) 삭제된 나머지 String을 다시 가져와서 어댑터에 전달
		keywordAdapter.setItems(getKeywords());
		
		// (4) UI 적용
		keywordAdapter.notifyDataSetChanged();
	}
	
	// 저장된 키워드 목록 가져오기
	public ArrayList getKeywords() {
		String value = prefs.getString("PREF_ALIM_KEYWORD", null);
		if (value == null) return null; // 값 없음
		ArrayList list = new ArrayList();
		// split drops trailing empty strings, so "a,b" yields two items.
		String[]keywords = value.split(","); // 문자로 배열만듬
		for (String word : keywords) list.add(word);
		return list;
	}
	
	public void hideKeyboard() {
		// After closing the keyboard, focus is moved onto the root layout so the input field stops
		// holding it.
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
		((LinearLayout)findViewById(R.id.root)).setFocusable(true);
		((LinearLayout)findViewById(R.id.root)).setFocusableInTouchMode(true);
		((LinearLayout)findViewById(R.id.root)).requestFocus();
	}
	
	public void setKeywordCount(int count) {
		// Example: a count of 3 displays "(3 / 10)".
		countView.setText("(" + String.valueOf(count) + " / 10)");
	}	
	
	/**
	 * 특수문자 검증
	 * 1.특수문자가 있으면 경고 팝업을 띄우고, 확인 시 특수문자를 제거함
	 * */
	private void warnSpecialCharacter(final String input) {
		String[] special = {" ", ".", "?", "/", "~", "!", "@", "#", "$", "%", "^", "&", "*", 
				"(", ")", "_", "+", "-", "=", "|", "}", "]", "{", "[", "\"", "'", ":", ";", "<", ",", ">", ".", "?", "/"};
		int len = input.length();
		// Each character is compared against every entry; the first match builds one dialog and
		// returns, so a single text change raises at most one alert.
		for (int i = 0; i < len; i++) {
			for (int j = 0; j < special.length; j++) {
				String c = String.valueOf(input.charAt(i));
				if (c.equals(special[j])) {
					confirmListener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							// On confirm, characters outside the allowed set are removed, then
							// spaces; setText fires onTextChanged again, which re-runs this check
							// on the cleaned text, and the cursor is moved to the end.
							if (v.getId() == R.id.btnRight) {
								// 특수문자 제거
								String cleaned = input.replaceAll("[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]", "");
								cleaned = cleaned.replace(" ", "").trim();
								keywordInput.setText(cleaned);
								keywordInput.setSelection(keywordInput.length());
								
								AppUtils.dismissDialog();
								dialogShowing = false;
							}
						}
					};
					message = AppUtils.getString(context, R.string.voice_toast_no_special_char);
					dialog = AppUtils.createAlertDialog(context, message, confirmListener, true);
					dialogShowing = true;
					dialog.show();
					return;
				}
			}
		}
	}
}
