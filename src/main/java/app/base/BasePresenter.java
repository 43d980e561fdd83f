/*
 * Holds a view, a model and the RxJava subscriptions started for them, so detachView can drop the
 * view and cancel them together.
 */
package app.base;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 控制器的基类
 */

public class BasePresenter<V extends BaseView,M extends BaseModel> {

	public V view;
	public M model;
	public CompositeSubscription subscriptions;

	public void addSubscription(Subscription s){
//		根据名字可以知道该方法的功能就是收集订阅事件 参数就是一个订阅事件
		if(this.subscriptions == null){
			// Created on first use, so a presenter that never subscribes keeps this null.
			this.subscriptions = new CompositeSubscription();
		};
		this.subscriptions.add(s);
	}

	public void detachView(){
		//当我们退出一个activity的时候，由于activity 中 有
		// presenter这个时候presenter仍然持有 view所以，这里需要对其进行解绑
		if(this.view != null){
			this.view = null;
		}

		// An unsubscribed CompositeSubscription unsubscribes anything added later at once, so this
		// presenter cannot run new requests afterwards.
		if(this.subscriptions != null && this.subscriptions.hasSubscriptions()){
//			这里之前设置的订阅意见 应该在这里给解除。
			this.subscriptions.unsubscribe();
		}
	}
}
