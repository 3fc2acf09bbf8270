package host;

import android.view.View;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.microedition.khronos.opengles.GL10;

/** Stand-in for GLSurfaceView's GL thread: calls AndroidGraphics' Renderer callbacks on its own thread. */
public final class GlThreadDriver implements AutoCloseable {
  private final AndroidGraphics graphics;
  private final Object gl = FakeGL.create();
  private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "FakeGLThread");
    t.setDaemon(true);
    return t;
  });

  public GlThreadDriver(AndroidApplication app) {
    graphics = (AndroidGraphics) app.getGraphics();
    graphics.setGL20((GL20) gl); // setupGL() keeps it instead of creating AndroidGL20
  }

  /** What GLThread does once the surface exists: onSurfaceCreated + onSurfaceChanged -> create(), resize(). */
  public void surfaceReady() {
    View v = graphics.getView();
    onGlThread(() -> {
      graphics.onSurfaceCreated((GL10) gl, null);
      graphics.onSurfaceChanged((GL10) gl, v.getWidth(), v.getHeight());
    });
  }

  public void frame() { onGlThread(() -> graphics.onDrawFrame((GL10) gl)); }

  /** n frames, ~frameMillis apart in real time (AndroidGraphics measures delta with System.nanoTime). */
  public void frames(int n, long frameMillis) {
    for (int i = 0; i < n; i++) { sleep(frameMillis); frame(); }
  }

  /** For lifecycle calls that block until the GL thread acknowledges (AndroidGraphics.pause/destroy). */
  public void whileRendering(Runnable mainThreadAction) {
    AtomicBoolean done = new AtomicBoolean();
    Future<?> loop = thread.submit(() -> {
      while (!done.get()) { graphics.onDrawFrame((GL10) gl); sleep(5); }
    });
    try { mainThreadAction.run(); } finally { done.set(true); }
    get(loop);
  }

  /** Runs r on the GL thread and waits for it. */
  public void onGlThread(Runnable r) { get(thread.submit(r)); }

  private static void get(Future<?> f) {
    try { f.get(10, TimeUnit.SECONDS); }
    catch (java.util.concurrent.ExecutionException e) {
      Throwable c = e.getCause();
      if (c instanceof RuntimeException) throw (RuntimeException) c;
      if (c instanceof Error) throw (Error) c;
      throw new RuntimeException(c);
    } catch (Exception e) { throw new RuntimeException(e); }
  }

  private static void sleep(long ms) {
    try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
  }

  @Override public void close() { thread.shutdownNow(); }
}
