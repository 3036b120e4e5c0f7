package zenlavex.com.library.libiap;

public final class R
{
}
