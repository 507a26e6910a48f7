/*
 * Starts SplashActivity with the package's launch intent and follows it to MainActivity. It waits
 * until the photo list has bound rows, then walks the decor view depth-first with print and texts.
 * Finally it draws the decor view into an ARGB bitmap, and NATIVE graphics mode makes that Canvas
 * render real pixels.
 */
package com.branorix.fandom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.view.activity.MainActivity;
import com.branorix.fandom.view.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): the host's part of starting the app as a device would. Launches the
 * manifest's launcher activity against the stub server, follows it to the main screen, prints
 * what the screen shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void start() throws IOException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = follow(start(SplashActivity.class, launcher), MainActivity.class);
        RecyclerView list = main.findViewById(R.id.listPhoto);
        // The wait needs attached child views as well as adapter items, because print lists only
        // attached rows and the picture would show an empty grid without them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        View root = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        print(root, "");
        // The bitmap takes the decor view's laid-out size. PNG is lossless, so the quality
        // argument of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn to target/start.png");
    }

    /** The visible texts, and each row of a list on a line of its own. */
    private static void print(View view, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are passed over. A plain ViewGroup recurses with the same indent, so
        // nested layouts print flat, and only list rows get extra indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // The count comes from the adapter, but only attached children print, so a header such
            // as "list of 20 rows:" may be followed by fewer rows.
            System.out.println(indent + "list of " + list.getAdapter().getItemCount() + " rows:");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                System.out.println(indent + "  row " + i + ":" + row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Appends each visible TextView in tree order after " | ", so a row holding texts A and B
     * prints as "row 0: | A | B". Empty texts still add a separator.
     */
    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            row.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
