// Stand-in for the obfuscated RxJava type AccountApi returns; nothing calls it.
package rx;

public interface d_2<T> {
}
