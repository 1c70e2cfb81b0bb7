/*
 * Delegates a TabActivity's lifecycle callbacks and touch events to a ReDexActivityImpl, and
 * passes every outgoing Intent through ReDexContentUtil.modifyIntent before the framework sees it.
 * In each lifecycle method the impl is called first and the framework base class second. System
 * service lookups ask ReDexContext first and fall back to the framework when it returns null.
 * LOG_TAG is static and filled on the first onResume, so log calls made before that use a null
 * tag.
 */
package com.samsung.redex.proxy.app;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.MotionEvent;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.WedgeClass;
import com.samsung.redex.proxy.content.ReDexContentUtil;
import com.samsung.redex.proxy.content.ReDexContext;

@WedgeClass("Landroid/app/TabActivity;")
public class ReDexTabActivity extends TabActivity implements ReDexAppConstants, IReDexActivity{

    /**
     * Shared by every instance and subclass. The first activity to resume sets it, and later
     * subclasses keep that first name rather than their own.
     */
    public static String LOG_TAG = null;        
    private static final boolean DEBUG = true;

    /**
     * Created in the constructor and bound to this activity. Despite its name, it receives
     * onCreate, onPause, onResume, onDestroy and touch events.
     */
    private ReDexActivityImpl onResumeImpl;

    
    public ReDexTabActivity() {
        super();
        this.onResumeImpl  = new ReDexActivityImpl(this);
    }
    
    protected void onCreate(Bundle savedInstanceState) {      
        // ReDexActivityImpl gets each lifecycle event before the framework base class does; the
        // same order is kept in onPause, onResume and onDestroy.
        onResumeImpl.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

    }


    protected void onPause() {
        onResumeImpl.onPause();
        super.onPause();
    }

    protected void onResume() {

        if (LOG_TAG == null) {
            // Keeps the text after the last dot. For "a.b.MainTabs", lastIndexOf gives 3, so
            // substring(4) yields "MainTabs"; a name with no dot gives -1, so the whole name is
            // kept.
            LOG_TAG = this.getClass().getName().substring(
                    this.getClass().getName().lastIndexOf(".") + 1,
                    this.getClass().getName().length());
        }
        
        onResumeImpl.onResume();
        
        super.onResume();
    }

    protected void onDestroy() {
        onResumeImpl.onDestroy();
        super.onDestroy();
    }
    
    /*
     * One giant override to make this all work..
     */

    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {

        if (DEBUG) Log.i(LOG_TAG, "  createPendingResult()");

        // The rewritten intent, not the caller's, becomes the data of the returned PendingIntent.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(data);

        return super.createPendingResult(requestCode, modifiedIntent, flags);
    }

    
    public boolean dispatchTouchEvent(MotionEvent ev) {      
        // The impl sees every touch first, but its return value is ignored; only the framework's
        // answer is returned.
        onResumeImpl.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    
    public boolean navigateUpTo(Intent intent) {
        if (DEBUG) Log.i(LOG_TAG, "  navigateUpTo()");
        // The rewritten intent decides which parent activity the framework navigates up to.
        return super.navigateUpTo(ReDexContentUtil.modifyIntent(intent));
    }
    
    public boolean navigateUpToFromChild(android.app.Activity child, Intent intent) {

        if (DEBUG) Log.i(LOG_TAG, "  navigateUpToFromChild()");
        // Only the intent is rewritten; the child activity is passed on as given.
        return super.navigateUpToFromChild(child, ReDexContentUtil.modifyIntent(intent));
    }
    
    public void startActivities(Intent[] intents){
        if (DEBUG) Log.i(LOG_TAG, "  startActivities(1)");
        // Rewrites the caller's array in place, so the caller's array afterwards holds the
        // modified intents.
        for (int i = 0; i < intents.length; i++) {
            Intent modifiedIntent = ReDexContentUtil.modifyIntent(intents[i]);
            intents[i] = modifiedIntent;
        }
        super.startActivities(intents);
    }

    public void startActivities(Intent[] intents, Bundle options){
        
        if (DEBUG) Log.i(LOG_TAG, "  startActivities(2)");
        // Same in-place rewrite as the single-argument overload; options are passed through
        // unchanged.
        for (int i = 0; i < intents.length; i++) {
            Intent modifiedIntent = ReDexContentUtil.modifyIntent(intents[i]);
            intents[i] = modifiedIntent;
        }
        super.startActivities(intents, options);        
    }
    
    public void startActivity(Intent intent) {
        
        if (DEBUG) Log.i(LOG_TAG, "  startActivity(1)");
        // The framework starts whatever modifyIntent returns.
        super.startActivity(ReDexContentUtil.modifyIntent(intent));
    }

    public void startActivity(Intent intent, Bundle options) {
       
        if (DEBUG) Log.i(LOG_TAG, "  startActivity(2)");
        super.startActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    public void startActivityForResult(Intent intent, int requestCode) {

        if (DEBUG) Log.i(LOG_TAG, "  startActivityForResult(2)");

        // The request code is kept, so results come back under the caller's code even though the
        // intent was rewritten.
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent),requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        
        if (DEBUG) Log.i(LOG_TAG, "  startActivityForResult(3)");
        // Same as the two-argument form, with options passed through.
        super.startActivityForResult(ReDexContentUtil.modifyIntent(intent),requestCode, options);
    }

    public void startActivityFromChild(android.app.Activity child, Intent intent,
            int requestCode) {

        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromChild(3)");

        // Only the intent is rewritten; the child and the request code are passed on unchanged.
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    public void startActivityFromChild(android.app.Activity child, Intent intent,
            int requestCode, Bundle options) {

        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromChild(4)");

        // Same as the three-argument form, with options passed through.
        super.startActivityFromChild(child, ReDexContentUtil.modifyIntent(intent), requestCode,
                options);
    }

    
    public void startActivityFromFragment(android.app.Fragment fragment, Intent intent,
            int requestCode) {

        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromFragment(3)");

        // Only the intent is rewritten; the fragment and the request code stay as given.
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent),
                requestCode);
    }

    public void startActivityFromFragment(android.app.Fragment fragment, Intent intent,
            int requestCode, Bundle options) {

        if (DEBUG) Log.i(LOG_TAG, "  startActivityFromFragment(4)");

        // Same as the three-argument form, with options passed through.
        super.startActivityFromFragment(fragment, ReDexContentUtil.modifyIntent(intent),
                requestCode, options);
    }

    public boolean startActivityIfNeeded(Intent intent, int requestCode) {

        if (DEBUG) Log.i(LOG_TAG, "  startActivityIfNeeded(2)");

        // The boolean result is the framework's answer for the rewritten intent.
        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode);
    }

    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {

        if (DEBUG) Log.i(LOG_TAG, "  startActivityIfNeeded(3)");

        // Same as the two-argument form, with options passed through.
        return super.startActivityIfNeeded(ReDexContentUtil.modifyIntent(intent), requestCode,
                options);
    }
    
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags) throws IntentSender.SendIntentException {

        if (DEBUG) Log.i(LOG_TAG, "  startIntentSender(5)");

        // Only the fill-in intent is rewritten; the IntentSender and the flags pass through
        // unchanged.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(fillInIntent);

        super.startIntentSender(intent, modifiedIntent, flagsMask, flagsValues, extraFlags);
    }

    
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
            int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {

        if (DEBUG) Log.i(LOG_TAG, "  startIntentSender(6)");

        // Same as the five-argument form, with options passed through.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(fillInIntent);

        super.startIntentSender(intent, modifiedIntent, flagsMask, flagsValues, extraFlags,
                options);

    }

    
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {

        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderForResult(6)");

        // The fill-in intent is rewritten, and the request code is kept for the result callback.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(fillInIntent);

        super.startIntentSenderForResult(intent, requestCode, modifiedIntent, flagsMask, flagsValues,
                extraFlags);
    }

    
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags, Bundle options)
            throws IntentSender.SendIntentException {

        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderForResult(7)");

        // Same as the six-argument form, with options passed through.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(fillInIntent);

        super.startIntentSenderForResult(intent , requestCode, modifiedIntent, flagsMask,
                flagsValues, extraFlags, options);
    }

    public void startIntentSenderFromChild(Activity child, IntentSender intent,
            int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {

        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderFromChild(7)");

        // Only the fill-in intent is rewritten; the child, the sender and the request code are
        // passed on unchanged.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(fillInIntent);

        super.startIntentSenderFromChild(child, intent,requestCode, modifiedIntent, flagsMask,
                flagsValues, extraFlags);
    }
    
    public void startIntentSenderFromChild(Activity child, IntentSender intent,
            int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags,
            Bundle options) throws IntentSender.SendIntentException {

        if (DEBUG) Log.i(LOG_TAG, "  startIntentSenderFromChild(8)");

        // Same as the seven-argument form, with options passed through.
        Intent modifiedIntent = ReDexContentUtil.modifyIntent(fillInIntent);

        super.startIntentSenderFromChild(child, intent, requestCode, modifiedIntent, flagsMask,
                flagsValues, extraFlags, options);
    }

    public boolean startNextMatchingActivity(Intent intent) {
        if (DEBUG) Log.i(LOG_TAG, "  startNextMatchingActivity(1)");

        // The next matching activity is resolved against the rewritten intent.
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent));
    }
    
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {

        if (DEBUG) Log.i(LOG_TAG, "  startNextMatchingActivity(2)");
        // Same as the one-argument form, with options passed through.
        return super.startNextMatchingActivity(ReDexContentUtil.modifyIntent(intent), options);
    }

    @Override
    public Object getSystemService(final String service) {
        
        Object ret = null;
        if ( (ret = ReDexContext.getSystemService(this, service)) == null){
            ret =super.getSystemService(service);
        }
        return ret;
    }
    
    public Object getSystemServiceOnSuper(String service){
        // Returns the framework's answer directly, bypassing the ReDexContext step of the override
        // above.
        return super.getSystemService(service);
    }
    
}
