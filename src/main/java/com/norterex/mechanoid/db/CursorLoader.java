package com.norterex.mechanoid.db;

import android.content.Context;
import android.database.Cursor;

public class CursorLoader extends android.support.v4.content.CursorLoader {

    private e u;

    /**
     * Passes the context on, as the base loader keeps its application context; every query
     * argument is null, so a subclass has to supply them before the loader can run.
     */
    protected CursorLoader(Context context) {
        super(context, null, null, null, null, null);
    }

    @Override
    public Object d() {
        return f();
    }

    @Override
    public Cursor f() {
        Cursor result = super.f();
        // A null cursor, or a loader without u set, is returned unchanged; u.a only ever sees a
        // non-null cursor.
        if (result != null && u != null) {
            result = u.a(result);
        }
        return result;
    }
}
