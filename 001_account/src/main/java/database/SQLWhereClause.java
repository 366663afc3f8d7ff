package database;

import java.util.ArrayList;

import org.beldatec.common.Constants;

/**
 * Optional conditions of a query: a condition whose value is null, "" or Constants.NULLNUM (-1,
 * "all") is left out, together with its value.
 */
public class SQLWhereClause
{
  private StringBuilder gConds = new StringBuilder();
  private ArrayList gPrepValues = new ArrayList();

  /**
   * pType "where": the kept conditions start with " where " and are joined by " and ";
   * pType "and": each kept condition is appended with " and ", after a where of the caller.
   * pConds[i] holds one ? for pValues[i].
   */
  public SQLWhereClause(String pType, String[] pConds, Object[] pValues)
  {
    for(int i = 0; i < pConds.length; i++)
    {
      if(pValues[i] == null || pValues[i].equals("") || pValues[i].equals(Constants.NULLNUM))
        continue;
      gConds.append(pType.equals("where") && gPrepValues.isEmpty() ? " where " : " and ").append(pConds[i]);
      gPrepValues.add(pValues[i]);
    }
  }

  public String getConds()
  {
    return gConds.toString();
  }

  public Object[] getPrepValues()
  {
    return gPrepValues.toArray();
  }
}
