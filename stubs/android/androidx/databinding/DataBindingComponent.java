// Stand-in for the data-binding compiler's output (androidx.databinding is not served by any
// registry): the component interface handed to bindings; this app declares no binding adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
