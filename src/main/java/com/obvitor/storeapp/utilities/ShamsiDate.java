/*
 * Converts a Gregorian date to a Shamsi date string in year/month/day form, and offers Gregorian
 * and 33-year-cycle leap tests. shamsiDate calls only gLeapYear, and no state is kept between
 * calls.
 */
package com.obvitor.storeapp.utilities;

public class ShamsiDate {
	
	public boolean gLeapYear(int gy)
	{
		// For example, 1900 gives false (divisible by 100 but not by 400), while 2000 gives true.
		return   ((gy % 4 == 0)   && ((gy % 100 != 0) || (gy % 400 == 0)));
	}
	
	public boolean sLeapYear(int year)
	{
		// Only the remainder mod 33 is compared with one row of eight values. A negative year
		// yields a negative remainder and so is never leap.
		int b = year % 33;
	   int[][] leaps = { {1, 5, 9, 13, 17, 22, 26, 30} };
	   boolean leap = false;
		
	   for (int i = 0; i < leaps.length; i++)
		 for (int leapYear : leaps[i])
		   if (leapYear == b)
		   {
		     leap = true;
		     break;
		   }
	   
	   return leap;
	}
	
	public String shamsiDate(int gyear, int gmonth, int gday)
	{
		int[] _gl = new int[]{ 0 , 31 , 60 , 91 , 121 , 152 , 182 , 213 , 244 , 274 , 305 , 335 } ;
		int[] _g = new int[]{ 0 , 31 , 59 , 90 , 120 , 151 , 181 , 212 , 243 , 273 , 304 , 334 } ;
		

		int gd , sm , sy , sd ;
		int deydiffjan = 10 ;

		if ( gLeapYear ( gyear -1 ) )
			deydiffjan = 11 ;

		// gd becomes the Gregorian day of the year, taken from the cumulative month tables. A
		// gmonth outside 1 to 12 throws ArrayIndexOutOfBoundsException.
		if ( gLeapYear ( gyear ) )
			gd = _gl [ gmonth -1 ] + gday ;
		else
			gd = _g [ gmonth -1 ] + gday ;


		int gmod ;
		// Past day 79 the Shamsi year has begun; its first six months have 31 days (6×31=186) and
		// the rest 30. For 21 March 2024: 60+21=81, gd=2, giving 1403/1/2.
		if( gd > 79 )
		{

			sy = gyear - 621 ;
			gd = gd - 79 ;
			if ( gd <= 186 )
			{
				gmod = gd % 31 ;
				switch ( gmod )
				{
					case 0 :
						sd = 31 ;
						sm = gd/31 ;
						break ;

					default :
						sd = gmod ;
						sm = (gd/31) + 1 ;
						break ;
				}

			}
			else
			{
				gd = gd - 186 ;
				gmod = gd % 30 ;
				switch ( gmod )
				{
					case 0 :
						sd = 30 ;
						sm = (gd/30) + 6 ;
						break ;

					default :
						sd = gmod ;
						sm = (gd/30) + 7 ;
						break ;
				}

			}

		}
		else
		{
			// For 1 January 2023: 2022 is not leap, so gd=1+10=11, giving 1401/10/11.
			sy = gyear - 622 ;
			gd = gd + deydiffjan ;
			gmod = gd % 30  ;

			switch ( gmod )
			{
				case 0 :
					sd = 30 ;
					sm = (gd/30) + 9 ;
					break ;

				default :
					sd = gmod ;
					sm = (gd/30) + 10 ;
					break ;
			}
		}

		switch ( sm )  
		{


		}

		// The parts are not zero-padded, so the result looks like "1403/1/2".
		return String.valueOf(sy)+"/"+String.valueOf(sm)+"/"+String.valueOf(sd);
	}

	
}
