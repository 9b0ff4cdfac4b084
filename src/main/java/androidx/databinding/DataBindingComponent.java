package androidx.databinding;

/**
 * The app's binding component. The app declares no binding adapters, so it has no members; it is
 * what the data-binding compiler would generate for such an app.
 */
public interface DataBindingComponent {
}
