/*
 * Base for fragments: it takes the shared Res instance at construction and declares three abstract
 * setup hooks for subclasses. It also keeps one loading dialog that showDialog builds lazily and
 * shows, and that onDestroy dismisses.
 */
package com.meldenor.app2.fragment.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.meldenor.app2.R;
import com.meldenor.app2.widget.dialog.DefineCustomProgressDialog;
import com.meldenor.app2.yjk.utils.Res;

public abstract class BaseFragment extends Fragment{

    protected Res res;

    private DefineCustomProgressDialog dialog;

    public BaseFragment(){
        res = Res.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disMissDialog();
    }

    protected abstract void findViewById(View view);

    protected abstract void initView(View view);

    protected abstract void initListener();

    protected void showDialog(){
        if(dialog == null){
            // The dialog is built only on the first call and then reused; building it needs an
            // attached activity for its context and the loading string.
            dialog = DefineCustomProgressDialog.createDialog(getActivity()).setMessage(getString(R.string.str_loading));
        }
        dialog.show();
    }

    protected void disMissDialog(){
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

}
