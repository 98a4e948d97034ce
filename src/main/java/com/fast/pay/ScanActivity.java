/*
 * QR-code payment screen. onCreate reads the fee, image URL, body, order number and pay type from
 * the intent extras, then builds the whole layout in code. It then starts a ScanImageLoader thread
 * and shows a spinner. That thread calls downloadBitmap and posts the bitmap to imageHandler,
 * which dismisses progressDialog, shows and saves the image, and writes the result to statusView.
 * The package-private fields are shared with those helpers and with the two button listeners, so
 * onCreate fills them before the thread starts.
 */
package com.fast.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ScanActivity extends Activity{
	
	private LinearLayout rootLayout;	
	private TextView productNameView;	
	private TextView orderNoView;	
	private TextView feeView;
	private Button openAppButton;
	private Button finishButton;
	/**
	 * ScanImageHandler puts the downloaded bitmap here and saves the image from this view.
	 */
	ImageView qrImageView;
	/**
	 * Red status line at the top of the hint block; ScanImageHandler writes the load and save
	 * result into it.
	 */
	TextView statusView;
	/**
	 * WEICHAT_SCAN selects the WeChat texts and app; any other value selects the Alipay ones.
	 */
	int payType;
	Context mContext;
	/**
	 * Set by ScanImageHandler from the loader's message; it is null when the download failed.
	 */
	Bitmap qrBitmap;
	/**
	 * Image URL from the ScanCode extra, read by ScanImageLoader on its own thread.
	 */
	String scanUrl;
	/**
	 * Amount in hundredths of the displayed unit; it is divided by 100 for display.
	 */
	private int fee;
	private String body;
	private String orderNo;
	ProgressDialog progressDialog = null;
	private String loadingMessage = "二维码加载中...";
	/**
	 * scanStep and openAppLabel are chosen by payType in onCreate before addHintView and addButton
	 * read them.
	 */
	private String scanStep;
	private String openAppLabel;
	
	/**
	 * Built during construction on the main thread, so it binds to the main looper, and the
	 * loader's result is handled there.
	 */
	Handler imageHandler=new ScanImageHandler(this);
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		Intent intent = getIntent();
		// Expects Fee, ScanCode, Body, OrderNo and PayType in the extras; by Bundle rules a
		// missing int key reads as 0 and a missing string key as null.
		Bundle bundle = intent.getExtras();
		fee = bundle.getInt("Fee");
		scanUrl = bundle.getString("ScanCode");
		body = bundle.getString("Body");
		orderNo = bundle.getString("OrderNo");
		payType = bundle.getInt("PayType");
		// A PayType missing from the extras reads as 0; it takes the Alipay texts unless 0 equals
		// WEICHAT_SCAN.
		if(payType == FastPay.WEICHAT_SCAN)
			{
			scanStep = "2：打开微信扫一扫 右上角[┋]选择我的相册进行扫描";
			openAppLabel = "前往微信扫一扫";
			}
		else{
			scanStep = "2：打开支付宝扫一扫  右上角选择我的 相册 进行扫描";
			openAppLabel = "前往支付宝扫一扫";
		}
		// The rest of onCreate appends to this vertical root from top to bottom: three info rows,
		// each followed by a divider, then the QR box, the hint block and the two buttons.
		rootLayout = new LinearLayout(this);
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Created here because addHintView puts it at the top of the hint block.
		statusView = new TextView(this);
		statusView.setPadding(dip2px(120f), dip2px(5f), 0, 0);
		statusView.setTextColor(Color.RED);
		statusView.setTextSize(13);
		productNameView = new TextView(this);
		productNameView.setText(body);
		RelativeLayout productNameRl= this.getBodyView("商品名称", productNameView);
		// One params object is shared by all three info rows: full width, with height set by
		// content.
		LinearLayout.LayoutParams productNameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLayout.addView(productNameRl,productNameParams);
		addLine();
		orderNoView = new TextView(this);
		orderNoView.setText(orderNo);
		RelativeLayout orderNoRl = this.getBodyView("订单编号", orderNoView);
		rootLayout.addView(orderNoRl, productNameParams);
		addLine();
		feeView = new TextView(this);
		// Example: a fee of 1250 becomes 12.5 and shows as "12.5元"; 100 shows as "1.0元".
		float showFee = (float) (fee / 100.0);
		feeView.setText(showFee + "元");
		feeView.setTextColor(Color.RED);
		RelativeLayout feeRl = this.getBodyView("支付金额", feeView);
		rootLayout.addView(feeRl, productNameParams);
		addLine();
		// Must exist before addImageRl places it and before ScanImageHandler sets its bitmap.
		qrImageView = new ImageView(this);		
		addImageRl(qrImageView);
		addHintView();
		// Both listeners keep this activity and read its fields only when clicked.
		openAppButton = new Button(this);
		openAppButton.setOnClickListener(new OpenAppClickListener(this));
		finishButton = new Button(this);
		finishButton.setOnClickListener(new CloseClickListener(this));
		addButton(openAppButton, finishButton);
		setContentView(rootLayout);
		// The download runs on a plain thread because Android does not allow network I/O on the
		// main thread; an empty or null URL shows only a toast.
		if(!Utils.isNullOrEmpty(scanUrl))
		new Thread(new ScanImageLoader(this)).start();
		else Utils.showToast(this, "ScanActivity.mScanUrl is null");
		
		// Created after the loader thread starts. This still works because imageHandler handles
		// the result on the main thread only after onCreate returns, and by then this field is
		// set.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		// Not cancelable, so the spinner stays until ScanImageHandler dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(loadingMessage);
		progressDialog.show();
		
		
		
	}	
	
	/**
	 * Blocking download that ScanImageLoader calls on its background thread. It opens an HTTP
	 * connection with a 6000 ms connect timeout and decodes the stream with BitmapFactory. It
	 * returns null if any step throws, and also when decodeStream cannot decode the data.
	 */
	static Bitmap downloadBitmap(String url) {
		final HttpURLConnection connection;
		try {
			URL mURL = new URL(url);
			connection = (HttpURLConnection) mURL.openConnection();
			connection.setConnectTimeout(6000);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			InputStream is = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Centres the given view in a fixed 150 by 150 dp box with 5 dp top and bottom padding, then
	 * appends the box to rootLayout, so rootLayout must already exist.
	 */
	public void addImageRl(ImageView imageView) {		
		RelativeLayout qrRl = new RelativeLayout(this);
		qrRl.setPadding(0, dip2px(5),0, dip2px(5));
		RelativeLayout.LayoutParams qrParams = new RelativeLayout.LayoutParams(
				dip2px(150f), dip2px(150f));
		qrParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		qrRl.addView(imageView,qrParams);
		LinearLayout.LayoutParams qrRlParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLayout.addView(qrRl, qrRlParams);
		
	}

	/**
	 * Appends a vertical block to rootLayout in this order: statusView, a bold steps title, two
	 * step lines, and a red bold reminder title with its text. The second step line is scanStep,
	 * so scanStep must be set first.
	 */
	public void addHintView() {
		LinearLayout hintLayout = new LinearLayout(this);
		hintLayout.setOrientation(LinearLayout.VERTICAL);
		hintLayout.setPadding(dip2px(10), 0, dip2px(10), 0);
		hintLayout.addView(statusView);		
		TextView label1 = new TextView(this);
		label1.setPadding(dip2px(3), dip2px(5f), 0, 0);
		label1.setText("支付步骤：");
		label1.setTextColor(Color.BLACK);
		label1.setTextSize(15);
		TextPaint tp1 = label1.getPaint();
		tp1.setFakeBoldText(true);
		hintLayout.addView(label1);
		TextView label2 = new TextView(this);
		label2.setPadding(dip2px(3), dip2px(5f), 0, 0);
		label2.setText("1：程序自动保存二维码，如果失败请手动截屏");
		label2.setTextColor(Color.BLACK);
		label2.setTextSize(15);
		hintLayout.addView(label2);
		TextView label3 = new TextView(this);
		label3.setPadding(dip2px(3), dip2px(5f), 0, 0);
		label3.setText(scanStep);
		label3.setTextColor(Color.BLACK);
		label3.setTextSize(15);
		hintLayout.addView(label3);
		TextView label4 = new TextView(this);
		label4.setPadding(dip2px(3), dip2px(10f), 0, 0);
		label4.setText("温馨提示：");
		label4.setTextColor(Color.RED);
		label4.setTextSize(15);
		TextPaint tp2 = label4.getPaint();
		tp2.setFakeBoldText(true);
		hintLayout.addView(label4);
		TextView label5 = new TextView(this);
		label5.setPadding(dip2px(3), dip2px(5f), 0, 0);
		label5.setText("支付成功后返回本页面点击下方按钮【已完成支付】或者点击手机返回键");
		label5.setTextColor(Color.RED);
		label5.setTextSize(15);
		hintLayout.addView(label5);
		rootLayout.addView(hintLayout);
		
	}

	/**
	 * Stacks the two full-width green buttons vertically. The first is labelled with openAppLabel,
	 * and the finish button sits 15 dp below it.
	 */
	public void addButton(Button openAppButton,Button finishButton) {
		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setPadding(dip2px(15f), dip2px(10f), dip2px(15f), 0);
		openAppButton.setBackgroundColor(Color.parseColor("#22b14c"));
		openAppButton.setText(openAppLabel);
		openAppButton.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout.addView(openAppButton, buttonParams);
		finishButton.setBackgroundColor(Color.parseColor("#22b14c"));
		finishButton.setText("已完成支付");
		finishButton.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams buttonParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams1.topMargin = dip2px(15f);
		buttonLayout.addView(finishButton, buttonParams1);
		rootLayout.addView(buttonLayout);
	}

	/**
	 * The divider is 1 px high, not 1 dp, because LayoutParams sizes are in pixels.
	 */
	public void addLine() {
		View v = new View(this);
		v.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		rootLayout.addView(v, lineParams);
	}

	/**
	 * Builds one info row with 10 dp padding: the 15 sp label on the left, and the given value
	 * view at 12 sp aligned right and centred vertically.
	 */
	public RelativeLayout getBodyView(String label, TextView inputText) {
		RelativeLayout bodyRelativeLayout = new RelativeLayout(this);
		bodyRelativeLayout.setBackgroundColor(Color.WHITE);
		bodyRelativeLayout.setPadding(dip2px(10), dip2px(10), dip2px(10), dip2px(10));
		TextView labelview = new TextView(this);
		labelview.setTextSize(15);
		labelview.setTextColor(Color.BLACK);
		TextPaint tp = labelview.getPaint();
		tp.setFakeBoldText(false);
		labelview.setText(label);
		bodyRelativeLayout.addView(labelview);
		

		inputText.setTextSize(12);
		RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		inputParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		inputParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		bodyRelativeLayout.addView(inputText, inputParams);
		return bodyRelativeLayout;
	}

	/**
	 * Converts dp to pixels using the display density, and adds 0.5 before the int cast to round
	 * non-negative values. Example: 150 dp at density 2.0 gives 300.5 and then 300; 5 dp at 1.5
	 * gives 8.0 and then 8.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Uses the same rounding as dip2px, but with scaledDensity, which also follows the user's
	 * font-size setting.
	 */
	public int sp2px(float spValue) {
		final float scale = getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}
}
