/*
 * Offers five fixed donation sizes through in-app billing via IabHelper. Each button passes 1 to 5
 * to makeDonation, which starts the purchase flow for the matching SKU. The billing result comes
 * back through onActivityResult to mHelper, then mPurchaseFinishedListener. It consumes any of the
 * five SKUs with consumeAsync, and mConsumeFinishedListener reports thanks or an error. onDestroy
 * disposes mHelper and sets it to null, and every callback checks for that null first.
 */
package com.ellatix.extreme.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ellatix.biling.IabHelper;
import com.ellatix.biling.IabResult;
import com.ellatix.biling.Purchase;

public class ActDonate extends  AppCompatActivity  {
Button button_small,button_medium,button_large,button_xl,button_xxl;
String TAG="com.ellatix.extremecamera";
    
static final String SKU_SMALL="sku_small";
static final String SKU_MEDIUM="sku_medium";
static final String SKU_LARGE="sku_large";
static final String SKU_XL="sku_xl";
static final String SKU_XXL="sku_xxl";
/**
 * Sent with every purchase flow so handleActivityResult can tell the billing result apart from
 * other activity results.
 */
static final int RC_REQUEST = 10001;
// The helper object
IabHelper mHelper;

protected void onCreate(Bundle savedInstanceState) 
{
    super.onCreate(savedInstanceState);
    //стать в полноэкранный режим
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    setContentView(R.layout.lytdonate);
    
    button_small=(Button) findViewById(R.id.donate_button_small);
    button_medium=(Button) findViewById(R.id.donate_button_medium);
    button_large=(Button) findViewById(R.id.donate_button_large);
    button_xl=(Button) findViewById(R.id.donate_button_xl);
    button_xxl=(Button) findViewById(R.id.donate_button_xxl);
    
    button_small.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
        	ActDonate.this.makeDonation(1);	
        }});
    button_medium.setOnClickListener(new View.OnClickListener() {
    public void onClick(View view) {
    	ActDonate.this.makeDonation(2);
        }});
    button_large.setOnClickListener(new View.OnClickListener() {
    public void onClick(View view) {
    	ActDonate.this.makeDonation(3);	
        }});
    button_xl.setOnClickListener(new View.OnClickListener() {
    public void onClick(View view) {
    	ActDonate.this.makeDonation(4);		
        }});
    button_xxl.setOnClickListener(new View.OnClickListener() {
    public void onClick(View view) {
    	ActDonate.this.makeDonation(5);
        }});
    
    
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    
    mHelper = new IabHelper(this, base64EncodedPublicKey);
    // enable debug logging (for a production application, you should set this to false).
    mHelper.enableDebugLogging(false);
    // Setup completes asynchronously; on failure the only effect is a toast with the IabResult
    // text.
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
            if(!result.isSuccess()) {
            	ActDonate.this.toast(getString(R.string.in_app_bill_error) + result);
                return;
            }
            // mHelper may already be null if onDestroy ran before setup finished.
            if(mHelper==null) return;
            

        }
    });
}


    
    
    
    
//вызывается каждый раз, когда состояние покупки изменяется
IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
    	// Если помощь не определена (передо вызывается где onDestroy выполняется
    	//ничего не делать
        if(mHelper==null) return;

        if(result.isFailure()) {
        	ActDonate.this.toast(getString(R.string.purchase_error) + result);
            return;
        }
        // A purchase that fails the payload check is neither consumed nor thanked for.
        if(!verifyDeveloperPayload(purchase)){
        	ActDonate.this.toast(getString(R.string.error_verification));
            return;
        }



        	//мы получили платеж
        if(purchase.getSku().equals(SKU_SMALL)||
        		purchase.getSku().equals(SKU_MEDIUM)||
        		purchase.getSku().equals(SKU_LARGE)||
        		purchase.getSku().equals(SKU_XL)||
        		purchase.getSku().equals(SKU_XXL)){
        	//потребление покупки, чтобы её можно было купить снова
        	
        	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    }
};
    
    // вызывается во время   mHelper.consumeAsync(purchase, mConsumeFinishedListener)
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Runs after consumeAsync; only a successful consume frees the SKU to be donated again and
        // shows the thank-you.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	
            if (mHelper == null) return;

            if (result.isSuccess()) {
            	
            	ActDonate.this.toast(getString(R.string.thank_you));
            }
            else {
            	ActDonate.this.toast(getString(R.string.error_consume) + result);
            }
        	
        	
        }
    };
    
    /**
     * Disposing and nulling mHelper makes late billing callbacks return early instead of using a
     * released helper.
     */
    public void onDestroy(){
    	super.onDestroy();
    	
    	if(mHelper!=null){	
    		mHelper.dispose();
    		mHelper = null;
    	}
    }
    
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	
    	//передать результат помощнику; если он его не обработал, обработать стандартно
		if(mHelper==null) return;
    	// Only results that the helper does not claim fall through to the default handling.
    	if(!mHelper.handleActivityResult(requestCode, resultCode, data)){
    		super.onActivityResult(requestCode,resultCode,data);
    	}
    	
    }
    
	//проверить покупку; сейчас любая покупка считается верной
    boolean verifyDeveloperPayload(Purchase p) {
       p.getDeveloperPayload();

       return true;
    }
    

    
    /**
     * Values 1 to 5 map to the five SKUs in order; any other value does nothing. The developer
     * payload is always the empty string.
     */
    public void makeDonation(int amount)
    {
    	switch(amount)
    	{
    	case 1: mHelper.launchPurchaseFlow(this, SKU_SMALL, RC_REQUEST,   mPurchaseFinishedListener, "");System.out.println("small purchase");break;
    	case 2: mHelper.launchPurchaseFlow(this, SKU_MEDIUM, RC_REQUEST,   mPurchaseFinishedListener, "");System.out.println("medium purchase");break;
    	case 3: mHelper.launchPurchaseFlow(this, SKU_LARGE, RC_REQUEST,   mPurchaseFinishedListener, "");System.out.println("large purchase");break;
    	case 4: System.out.println("xl purchase");mHelper.launchPurchaseFlow(this, SKU_XL, RC_REQUEST,   mPurchaseFinishedListener, "");break;
    	case 5: System.out.println("xxl purchase");mHelper.launchPurchaseFlow(this, SKU_XXL, RC_REQUEST,   mPurchaseFinishedListener, "");break;
    	}
    }
    
private Toast toast = null;
    
    /**
     * Posts to the UI thread so billing callbacks can call it from any thread. It reuses one
     * Toast, so a new message replaces the shown text instead of queueing another toast.
     */
    private void toast(final String msg){
    	runOnUiThread(new Runnable(){
			public void run()
			{
				if(toast==null){
			    	toast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
			    }
				toast.setText(msg);
				toast.show();
				
			}});
    	
    }
}
