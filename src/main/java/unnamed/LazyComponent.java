package unnamed;

/** What ObjectFactory and ObjectFactoryLookup hand out; nothing calls a member of it. */
public class LazyComponent {
}
