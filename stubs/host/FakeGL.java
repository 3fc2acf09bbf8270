/*
 * Answers any GL20 or GL10 call with no GPU behind it: shaders and programs always report compiled
 * and linked with empty logs, and framebuffers always report complete, unlike real GL.
 */
package host;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.opengles.GL10;

/** Stand-in for the device's GPU, a no-op GL: default return values, fresh ids for create/gen calls, "ok" for status queries. */
public final class FakeGL {
  private FakeGL() {}

  public static Object create() {
    AtomicInteger ids = new AtomicInteger(1);
    return Proxy.newProxyInstance(FakeGL.class.getClassLoader(),
        new Class<?>[] {GL20.class, GL10.class}, (proxy, m, args) -> {
          String n = m.getName();
          switch (n) {
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return "FakeGL";
            case "glGetString":
              return ((Integer) args[0]) == GL20.GL_VERSION ? "OpenGL ES 2.0 FakeGL" : "FakeGL";
            case "glCreateShader": case "glCreateProgram": case "glGenTexture":
            case "glGenBuffer": case "glGenFramebuffer": case "glGenRenderbuffer":
              return ids.getAndIncrement();
            case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetShaderiv": case "glGetProgramiv": {
              int pname = (Integer) args[1];
              int v = (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ? 1 : 0;
              if (args[2] instanceof IntBuffer) ((IntBuffer) args[2]).put(0, v);
              return null;
            }
            case "glGetShaderInfoLog": case "glGetProgramInfoLog": return "";
          }
          Class<?> r = m.getReturnType();
          if (r == int.class) return 0;
          if (r == boolean.class) return false;
          if (r == float.class) return 0f;
          if (r == long.class) return 0L;
          return null;
        });
  }
}
