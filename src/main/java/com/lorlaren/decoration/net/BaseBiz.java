/*
 * Base for request helpers that keep one application Context and one RxJava Subscription;
 * unsubscribe cancels the subscription only if it is set and still active.
 */
package com.lorlaren.decoration.net;

import android.content.Context;

import rx.Subscription;

public class BaseBiz {

    private static final String TAG = BaseBiz.class.getSimpleName();

    protected Context context;
    public Subscription subscription;

    public void unsubscribe(){
        if(subscription!=null&&!subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }
    public BaseBiz(Context context) {
        if(context!=null){
            // Keeping the application context avoids holding an Activity; a null argument leaves
            // context null.
            this.context = context.getApplicationContext();
        }
    }
}
