/*
 * Serializable result carrying a success flag, a message and an optional ParserError. The shorter
 * constructors default the message to "" and the error to null.
 */
import java.io.Serializable;

public class Status implements Serializable
{
    public boolean wasSuccessful = false;
    public ParserError parserError = null;
    public String message = "";
   
    
    public  Status( boolean wasSuccessful_, String message_, ParserError parserError_ )
    {
       parserError = parserError_;
       wasSuccessful = wasSuccessful_;
       message = message_;
    }
    
    public Status( boolean wasSuccessful_, String message_ )
    {
        this( wasSuccessful_, message_, null );
    }
    
    public Status( boolean wasSuccessful_ )
    {
        this( wasSuccessful_, "", null );
    }
}
