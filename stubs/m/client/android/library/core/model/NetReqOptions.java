/*
 * Stands in for the host framework's class of this name, which no registry serves.
 * The plug-in only names it in the screens' method signatures.
 */
package m.client.android.library.core.model;

public class NetReqOptions {
}
