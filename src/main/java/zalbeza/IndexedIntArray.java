package zalbeza;

/**
 * The <code>IndexedIntArray</code> class represents an index and the corresponding array with its values.
 */
public final class IndexedIntArray
{

    /**
     * The integer array with its intensities.
     */
    public int[] array;

    /**
     * The index for the array.
     */
    public int index;

    /**
     * Constructs an indexed integer array with a the given intensities and index.
     * @param arr the integer array
     * @param ind the int index of this array
     * @throws NullPointerException if the given array is null
     */
    public IndexedIntArray(int[] arr, int ind)
    {
        // Rejects null here, so a bad argument fails at construction rather than on later use.
        if(arr == null)
             throw new NullPointerException("The array cannot be null");
        array = arr;
        index = ind;
    }

    /**
     * Compares this Object with the specified one. The result is true if and only if the argument is an IndexedIntArray and has the same array and index.
     * @param obj the Object to be compared with this one
     * @return <code>true</code> if this Object represents the same IndexedIntArray, and <code>false</code> otherwise.
     */
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(this == obj)
            return true;
        try
        {
            // Anything that is not an IndexedIntArray fails this cast and compares unequal.
            IndexedIntArray array = (IndexedIntArray)obj;
            // Arrays are compared by reference, so equal contents in different arrays do not
            // match.
            return this.array == array.array && index == array.index;
        }
        catch(ClassCastException _ex)
        {
            return false;
        }
    }

    /**
     * Returns a hash code for this IndexedIntArray
     * @return the index plus 17 times the hash code of the array
     */
    public int hashCode()
    {
        // Consistent with equals, since both rely on array identity. The field is public and can
        // become null after construction.
        return index + (array == null ? 0 : array.hashCode() * 17);
    }

    /**
     * Returns the string representation of this array and the index.
     * @return the string representation of this array and the index
     */
    public String toString()
    {
        // String.valueOf prints the array's reference form, not its elements.
        return (new StringBuilder(100)).append("[").append(String.valueOf(array)).append(",").append(index).append("]").toString();
    }
}
