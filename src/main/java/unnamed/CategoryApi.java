package unnamed;

/**
 * ServerApi under the name some screens use: CategoryApi.instance is ServerApi.instance.
 */
public class CategoryApi extends ServerApi {
}
