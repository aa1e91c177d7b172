package MTT;

/**
 * 用户基本信息; only the type of PluginUpdateInfo.userBase, which nothing sets.
 */
public final class UserBase
{
}
