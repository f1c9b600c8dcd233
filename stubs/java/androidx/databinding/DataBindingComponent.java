package androidx.databinding;

/**
 * Stand-in for the interface that the data-binding annotation processor generates per app
 * (no library ships it); the checked-in DataBinderMapperImpl classes name it.
 */
public interface DataBindingComponent {
}
