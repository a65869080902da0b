import java.io.InputStream;

/** Opens the resources bundled with the game. */
public final class ResourceLoader {

    public static InputStream openResource(Class owner, String path) {
        return owner.getResourceAsStream(path);
    }
}
