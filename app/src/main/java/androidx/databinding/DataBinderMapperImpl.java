/*
 * Gives DataBindingUtil its merged mapper. Binding lookups go to the mapper added in the
 * constructor, and to the dependency mappers that it collects.
 */
package androidx.databinding;

/**
 * DataBindingUtil's static initializer does {@code new androidx.databinding.DataBinderMapperImpl()}
 * (this exact name, no-arg constructor). The data-binding compiler, which does not run in this
 * build, would generate it. It registers the btso app's hand-written mapper; that mapper adds the
 * databinding-adapters library mapper through collectDependencies().
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private access is enough, since DataBindingUtil creates this class from the same
     * androidx.databinding package.
     */
    DataBinderMapperImpl() {
        addMapper(new com.quamevan.btso.DataBinderMapperImpl());
    }
}
