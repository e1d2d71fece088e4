package zalbeza;

/**
 * A filter over pairs of indexed integer arrays.
 */
public interface IntFilter
{
    /**
     * Confirms or denies whether the given Objects pass the filter.
     * @param obj1 one of the Objects to be compared
     * @param obj2 one of the Objects to be compared
     * @return if the given Objects pass the filter
     */
    public boolean apply(IndexedIntArray obj1, IndexedIntArray obj2);
}
