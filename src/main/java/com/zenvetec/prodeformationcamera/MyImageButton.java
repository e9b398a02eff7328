/*
 * An ImageButton that draws a check-mark bitmap at its top-left corner over its normal content
 * while its check flag is set; setCheck toggles the overlay.
 */
package com.zenvetec.prodeformationcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton{

    boolean check = false;
    Bitmap bmCheck;

    public MyImageButton(Context context) {
        super(context);
        // Decoded once per button and reused on every draw.
        bmCheck = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_on);
    }

    void setCheck(boolean _check){
        this.check = _check;
        // Forces a redraw so the overlay appears or disappears at once.
        invalidate();
    }

    boolean isCheck(){return(check); }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (check)
        canvas.drawBitmap(bmCheck, 0, 0, new Paint());
    }


}
