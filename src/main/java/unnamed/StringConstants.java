/*
 * Holds a fixed set of strings and four small string lists, all produced once, when the class is
 * first initialized, by passing argument pairs to StringDecoder.decode. The String fields are
 * filled first in declaration order. The static block then creates the shared instance and builds
 * the lists, so every decode call has run before any caller can read a field. Besides being public
 * static fields, the lists are also returned by instance getters called on instance. Nothing here
 * reassigns a field after initialization, but the lists themselves stay mutable.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;

/**
 * Declared final, so it cannot be subclassed; with no constructor written, it gets Java's implicit
 * public no-argument one, which the static block uses once for instance.
 */
public final class StringConstants
{   
    /**
     * Each String field is assigned the result of a decode call rather than a literal, so none is
     * a compile-time constant. Other classes read the value at run time, and the first such read
     * triggers initialization of this whole class, running every decode call below.
     */
    public static final String textB = StringDecoder.decode("", "");
    public static final String textC = StringDecoder.decode("", "");
    public static final String textD = StringDecoder.decode("", "");
    public static final String textE = StringDecoder.decode("", "");
    public static final String textF = StringDecoder.decode("", "");
    public static final String textG = StringDecoder.decode("", "");
    public static final String textH = StringDecoder.decode("", "");
    public static final String textI = StringDecoder.decode("", "");
    public static final String textJ = StringDecoder.decode("", "");
    public static final String textK = StringDecoder.decode("", "");
    public static final String textL = StringDecoder.decode("", "");
    public static final String textM = StringDecoder.decode("", "");
    public static final String textN = StringDecoder.decode("", "");
    public static final String textO = StringDecoder.decode("", "");
    public static final String textP = StringDecoder.decode("", "");
    public static final String textQ = StringDecoder.decode("", "");
    public static final String textR = StringDecoder.decode("", "");
    public static final String textS = StringDecoder.decode("", "");
    public static final String textT = StringDecoder.decode("", "");
    public static final String textU = StringDecoder.decode("", "");
    public static final String textV = StringDecoder.decode("", "");
    public static final String textW = StringDecoder.decode("", "");
    public static final String textX = StringDecoder.decode("", "");
    public static final String textY = StringDecoder.decode("", "");
    public static final String textZ = StringDecoder.decode("", "");
    public static final String textA0 = StringDecoder.decode("", "");
    public static final String textB0 = StringDecoder.decode("", "");
    public static final String textC0 = StringDecoder.decode("", "");
    public static final String textD0 = StringDecoder.decode("", "");
    public static final String textE0 = StringDecoder.decode("", "");
    public static final String textF0 = StringDecoder.decode("", "");
    public static final String textG0 = StringDecoder.decode("", "");
    public static final String textH0 = StringDecoder.decode("", "");
    public static final String textI0 = StringDecoder.decode("", "");
    public static final String textJ0 = StringDecoder.decode("", "");
    public static final String textK0 = StringDecoder.decode("", "");
    public static final String textL0 = StringDecoder.decode("", "");
    public static final String textM0 = StringDecoder.decode("", "");
    public static final String textN0 = StringDecoder.decode("", "");
    public static final String textO0 = StringDecoder.decode("", "");
    public static final String textP0 = StringDecoder.decode("", "");
    public static final String textQ0 = StringDecoder.decode("", "");
    public static final String textR0 = StringDecoder.decode("", "");
    public static final String textS0 = StringDecoder.decode("", "");
    public static final String textT0 = StringDecoder.decode("", "");
    public static final String textU0 = StringDecoder.decode("", "");
    public static final String textV0 = StringDecoder.decode("", "");
    public static final String textW0 = StringDecoder.decode("", "");
    public static final String textX0 = StringDecoder.decode("", "");
    public static final String textY0 = StringDecoder.decode("", "");
    public static final String textZ0 = StringDecoder.decode("", "");
    /**
     * Field initializers run top to bottom in source order. If any decode call throws, class
     * initialization fails with ExceptionInInitializerError, and later uses of the class then fail
     * with NoClassDefFoundError.
     */
    public static final String textUpperA = StringDecoder.decode("", "");
    public static final String textUpperB = StringDecoder.decode("", "");
    public static final String textUpperC = StringDecoder.decode("", "");
    public static final String textUpperD = StringDecoder.decode("", "");
    public static final String textUpperE = StringDecoder.decode("", "");
    public static final String textUpperF = StringDecoder.decode("", "");
    public static final String textUpperG = StringDecoder.decode("", "");
    public static final String textUpperH = StringDecoder.decode("", "");
    public static final String textUpperI = StringDecoder.decode("", "");
    public static final String textUpperJ = StringDecoder.decode("", "");
    public static final String textUpperK = StringDecoder.decode("", "");
    public static final String textUpperL = StringDecoder.decode("", "");
    public static final String textUpperM = StringDecoder.decode("", "");
    public static final String textUpperN = StringDecoder.decode("", "");
    public static final String textUpperO = StringDecoder.decode("", "");
    public static final String textUpperP = StringDecoder.decode("", "");
    public static final String textUpperQ = StringDecoder.decode("", "");
    public static final String textUpperR = StringDecoder.decode("", "");
    public static final String textUpperS = StringDecoder.decode("", "");
    public static final String textUpperT = StringDecoder.decode("", "");
    public static final String textUpperU = StringDecoder.decode("", "");
    public static final String textUpperV = StringDecoder.decode("", "");
    public static final String textUpperW = StringDecoder.decode("", "");
    public static final String textUpperX = StringDecoder.decode("", "");
    public static final String textUpperY = StringDecoder.decode("", "");
    public static final String textUpperZ = StringDecoder.decode("", "");
    public static final String textUpperA0 = StringDecoder.decode("", "");
    public static final String textUpperB0 = StringDecoder.decode("", "");
    public static final String textUpperC0 = StringDecoder.decode("", "");
    public static final String textUpperD0 = StringDecoder.decode("", "");
    public static final String textUpperE0 = StringDecoder.decode("", "");
    public static final String textUpperF0 = StringDecoder.decode("", "");
    public static final String textUpperG0 = StringDecoder.decode("", "");
    public static final String textUpperH0 = StringDecoder.decode("", "");
    public static final String textUpperI0 = StringDecoder.decode("", "");
    public static final String textUpperJ0 = StringDecoder.decode("", "");
    public static final String textUpperK0 = StringDecoder.decode("", "");
    public static final String textUpperL0 = StringDecoder.decode("", "");
    public static final String textUpperM0 = StringDecoder.decode("", "");
    public static final String textUpperR0 = StringDecoder.decode("", "");
    public static final String textUpperS0 = StringDecoder.decode("", "");
    public static final String textUpperT0 = StringDecoder.decode("", "");
    public static final String textUpperU0 = StringDecoder.decode("", "");
    public static final String textUpperV0 = StringDecoder.decode("", "");
    public static final String textUpperW0 = StringDecoder.decode("", "");
    public static final String textUpperX0 = StringDecoder.decode("", "");
    public static final String textUpperY0 = StringDecoder.decode("", "");
    public static final String textUpperZ0 = StringDecoder.decode("", "");
    public static final String textA1 = StringDecoder.decode("", "");
    public static final String textB1 = StringDecoder.decode("", "");
    public static final String textC1 = StringDecoder.decode("", "");
    public static final String textD1 = StringDecoder.decode("", "");
    public static final String textE1 = StringDecoder.decode("", "");
    public static final String textF1 = StringDecoder.decode("", "");
    /**
     * Set in the static block rather than here; it is the object through which the list getters
     * are reached, since those getters are not static.
     */
    public static final StringConstants instance;
    /**
     * Declared with the raw ArrayList type, so elements come out as Object and callers must cast
     * them to String. Each list keeps its entries in the order they are written in the static
     * block.
     */
    public static final ArrayList listOne;
    public static final ArrayList listTwo;
    public static final ArrayList listThree;
    public static final ArrayList listFour;

    /**
     * Returns the same shared list object on every call, not a copy, so an add or remove by one
     * caller is seen by every other caller and by direct readers of listTwo.
     */
    public final ArrayList getListTwo()
    {
        return listTwo;
    }

    /**
     * Like getListTwo, hands out the shared listFour reference itself, so callers that must not
     * affect others should copy it before changing it.
     */
    public final ArrayList getListFour()
    {
        return listFour;
    }

    /**
     * Returns listThree directly; the getter performs no work of its own, so it is only as ready
     * as the static block that filled the list.
     */
    public final ArrayList getListThree()
    {
        return listThree;
    }

    /**
     * Gives back the two-entry listOne, the shortest of the four lists.
     */
    public final ArrayList getListOne()
    {
        return listOne;
    }

    /**
     * Runs after all the String field initializers above, because Java executes static
     * initializers and static blocks in textual order. The JVM runs it once, under the
     * class-initialization lock, so every thread sees the finished lists.
     */
    static 
    {
        // Built first, so instance is already non-null while the lists below are still being
        // filled.
        instance = new StringConstants();
        // CollectionsKt.arrayListOf copies the array's elements into a new ArrayList in array
        // order. listOne therefore holds exactly two entries: index 0 from the first decode call
        // and index 1 from the second.
        listOne = CollectionsKt.arrayListOf(new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("", "")
        });
        // listTwo, like listThree and listFour below, gets four entries, at indexes 0 to 3 in the
        // order the decode calls are written.
        listTwo = CollectionsKt.arrayListOf(new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
        });
        // Built by its own arrayListOf call, so listThree is a separate list object from listTwo
        // even though the call pattern is the same; changing one does not affect the other.
        listThree = CollectionsKt.arrayListOf(new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
        });
        // Last step of class initialization; once it returns, every static field in the class has
        // been assigned.
        listFour = CollectionsKt.arrayListOf(new String[]{
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
        });
    }
    
}
