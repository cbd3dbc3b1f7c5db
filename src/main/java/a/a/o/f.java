package a.a.o;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class f extends View {

    public f(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
