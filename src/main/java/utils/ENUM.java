/*
 * Named constants, each carrying a human-readable label fixed at construction. toString and GET
 * both return that label, so printing a constant shows its label rather than its Java name.
 */
package utils;

public enum ENUM {

	Open_App("Open App"),
	Menu("Menu"),
	Emergency("Emergency"),
	Login("Login"),
	
	Product("Product"),
	Product_List("Product List"),
	Product_Detail("Product Detail"),
	Product_Calculate("Product Calculate"),
	Product_360("Product 360"),
	Product_Color("Product Color"),
	Product_Feature("Product Feature"),
	Product_Specification("Product Specification"),
	Product_Part("Product Part"),
	Product_Manual("Product Manual"),
	Product_Maintenance("Product Maintenance"),
	
	News_Category("News Category"),
	News("News"),
	News_Detail("News Detail"),
	
	Fan_Page("Fan Page"),
	Fan_Page_Detail("Fan Page Detail"),
	Blog("Blog"),
	Blog_Web("Blog Web"),
	
	/**
	 * This label keeps the underscore from the constant name, as does POI_Upload, while most other
	 * labels use spaces.
	 */
	POI_List("POI_List"),
	POI("POI"),
	POI_Detail("POI Detail"),
	POI_Upload("POI_Upload"),
	
	Dealer("Dealer"),
	Dealer_Detail("Dealer Detail"),
	
	User_Greeting("User Greeting"),
	User_Info("User Info"),
	User_Message("User Message"),
	User_Motorcycle("User Motorcycle"),
	User_Job_List("User Job List"),
	User_Job("User Job");
	
    /**
     * Assigned once by the constructor and never reassigned.
     */
    private String stringValue;
	
    private ENUM(String toString) {
        stringValue = toString;
    }
 
    /**
     * For example, Product_List prints as "Product List" in string concatenation, while name()
     * still gives "Product_List".
     */
    @Override
    public String toString() {
        return this.stringValue;
    }
    
    public String GET() {
    	return this.stringValue;
    }
}
