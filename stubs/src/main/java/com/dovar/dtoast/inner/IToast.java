// Stand-in for DToast's toast interface: the custom view, its placement, show.
package com.dovar.dtoast.inner;

import android.view.View;

public interface IToast {

    View getView();

    IToast setGravity(int gravity, int xOffset, int yOffset);

    void show();
}
