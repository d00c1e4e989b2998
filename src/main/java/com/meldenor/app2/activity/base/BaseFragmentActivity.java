/*
 * Variant of BaseActivity that forces its subclasses to implement the three view hooks, and sets
 * the application's active flag back to true whenever one of them resumes.
 */
package com.meldenor.app2.activity.base;

import com.meldenor.app2.MyApplication;
import com.meldenor.app2.yjk.utils.Res;
import com.meldenor.app2.yjk.utils.compartor.AppUtil;

public abstract class BaseFragmentActivity extends BaseActivity {


    protected Res res = Res.getInstance();

    @Override
    protected void onResume() {
        super.onResume();
        //检测app是否在前台运行
        if(!MyApplication.getInstance().isActive()){
            MyApplication.getInstance().setIsActive(true);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(!AppUtil.isAppOnForeground(getApplicationContext())){
            MyApplication.getInstance().setIsActive(false);
        }
    }

    /**
     * Redeclared abstract, so every subclass must supply its own view lookup.
     */
    @Override
    protected abstract void findViewById();

    @Override
    protected abstract void initView();

    @Override
    protected abstract void initListener();

}
