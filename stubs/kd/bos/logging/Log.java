// Stand-in for the platform library's logger: only the call this project makes.
package kd.bos.logging;

public interface Log {
    /**
     * The format takes SLF4J's {} placeholders.
     */
    void debug(String format, Object... args);
}
