package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the value formatter under the name
 * HomeTVActivity's formatters extend.
 */
public class gi extends ValueFormatterBase {
}
