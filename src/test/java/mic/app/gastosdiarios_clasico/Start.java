package mic.app.gastosdiarios_clasico;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import standin.webservice.LocalServer;

/**
 * Starts the app on a phone in Robolectric, prints what the first screen shows and writes it to
 * target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // A second start in the same JVM finds the port bound, so it leaves the running server as
        // it is.
        LocalServer.start(8765);
        ActivityMain activity = TestApp.start();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + TestApp.texts(screen));
        // dialog() can give a dialog that has already been dismissed, so isShowing decides whether
        // it is printed.
        if (TestApp.dialog() != null && TestApp.dialog().isShowing()) {
            System.out.println("Dialog: " + TestApp.texts(TestApp.dialog().getWindow().getDecorView()));
        }
        // The bitmap takes the size of the decor view as laid out after start; Bitmap.createBitmap
        // rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
