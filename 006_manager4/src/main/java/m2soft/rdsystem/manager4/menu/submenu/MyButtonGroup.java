/*
 * A pair of radio buttons with a caption label, placed at absolute positions on a caller's panel,
 * for one two-valued setting. The constructor only stores the settings; createGroup must run
 * before setEnabled, setEnabledForNonSelected or setColorForSelected, which use the buttons
 * directly. setCurrentStatus compares the selected option's value with the pending value and
 * records a change, and getUpdatedValue takes that change and commits it. Option labels map to
 * stored values through getCorrespondingValue.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class MyButtonGroup extends ButtonGroup {
	private static final long serialVersionUID = -3978746610418163908L;
	public static boolean debug=false;
	private JLabel jKey;
	private JRadioButton bOptOne;
	private JRadioButton bOptTwo;
	private JPanel panel;
	private ActionListener src;
	private String value=null;
	private String updatedValue=null;
	private String label=null;
	private String firstOptionLabel=null;
	private String secondOptionLabel=null;
	private String firstValue=null;
	private String secondValue=null;
	private boolean updated=false;
	private boolean enable=true;
	private int x;
	private int y;
	private int width;
	private int height;
	private int gap;
	public MyButtonGroup(String key,String value,String label,String optOne,String optTwo,int x,int y,int gap, int width, int height,JPanel panel,ActionListener src){
		// The option labels also serve as the stored values.
		this(key,value,label,optOne,optTwo,optOne,optTwo,x, y, gap, width, height,panel,src);
	}
	public MyButtonGroup(String key,String value,String label,String optOne,String optTwo,String optOneValue,String optTwoValue,int x,int y,int gap, int width, int height,JPanel panel,ActionListener src){
		this.value=value;
		this.label=label;
		firstValue=optOneValue;
		secondValue=optTwoValue;
		firstOptionLabel=optOne;
		secondOptionLabel=optTwo;
		this.x=x;
		this.y=y;
		this.gap=gap;
		this.width = width;
		this.height=height;
		this.panel=panel;
		this.src=src;
		// The pending value starts as a text copy of value; a null value becomes the text "null".
		this.updatedValue=(new StringBuffer().append("").append(value)).toString();
	}
	public void createGroup(){
		boolean isOptOne=false;
		// A case-insensitive match selects the first option. Any other value, even one matching
		// neither option, selects the second.
		if(value.toUpperCase().equals(firstValue.toUpperCase())){
			isOptOne=true;
		}else{
			isOptOne=false;
		}
		jKey=new JLabel(label);
    	// Layout example with x=0, gap=5 and width=90: the label sits at 5 and is 90 wide, and the
    	// radios sit at 95 and 125, each 30 wide.
    	jKey.setBounds(x+gap,y+gap,width, height);
    	panel.add(jKey);

    	bOptOne=new JRadioButton(firstOptionLabel,isOptOne);
		bOptOne.setBounds(x+width+gap,y+gap, width/3, height);
		bOptOne.addActionListener(src);
		// Joining the group makes the two buttons mutually exclusive; adding them to the panel
		// displays them.
		add(bOptOne);
		panel.add(bOptOne);
		bOptTwo=new JRadioButton(secondOptionLabel,!isOptOne);
		bOptTwo.setBounds(x+width+width/3+gap,y+gap, width/3, height);
		bOptTwo.addActionListener(src);
		add(bOptTwo);
		panel.add(bOptTwo);

		// New buttons follow the stored enable flag.
		if(!isEnabled()){
			bOptOne.setEnabled(false);
			bOptTwo.setEnabled(false);
		}
	}
	public void setCurrentStatus(){
		for(Enumeration e=this.getElements(); e.hasMoreElements();){
	        JRadioButton r=(JRadioButton)e.nextElement();
            // The stored value is compared with the selected button's value, ignoring case.
            if (r.getModel() == this.getSelection()) {
            	// Compares with getValue, which is the pending value. Example: value "Y", user
            	// picks "N". updated becomes true and the pending value becomes "N". A second call
            	// with the same selection then finds equal values and resets updated to false.
            	if(!getValue().toUpperCase().equals(this.getCorrespondingValue(r.getText()).toUpperCase())){
            		this.setUpdated(true);
            		this.setUpdatedValue(this.getCorrespondingValue(r.getText()));
            	}else{
            		this.setUpdated(false);
            	}
            	if(debug){
	            	System.out.println(">>  m2soft.rdsystem.manager4.menu.submenu.MyButtonGroup");
	            	System.out.println(this.getLabel()+"; selected: "+r.getText()+": status: "+this.isUpdated());
            	}
            }
	    }
	}

	/**
	 * Does nothing before createGroup has built the label.
	 */
	public void setIcon(Icon icon){
		if(jKey!=null) this.jKey.setIcon(icon);
	}
	public void setFont(Font font){
		if(jKey!=null) this.jKey.setFont(font);
	}
	public void setEnabled(boolean enable){
		this.enable=enable;
		this.bOptOne.setEnabled(enable);
		this.bOptTwo.setEnabled(enable);

	}
	/**
	 * Only the unselected button changes; the selected one keeps its state.
	 */
	public void setEnabledForNonSelected(boolean enable){
		this.enable=enable;
		if(this.bOptOne.isSelected()){
			this.bOptTwo.setEnabled(enable);
		}else{
			this.bOptOne.setEnabled(enable);
		}
	}
	public void setColorForSelected(Color c){
		if(this.bOptOne.isSelected()){
			this.bOptOne.setForeground(c);
		}else{
			this.bOptTwo.setForeground(c);
		}

	}
	public boolean isEnabled(){
		return enable;
	}
	public void setUpdated(boolean updated){
		this.updated=updated;
	}
	public boolean isUpdated(){
		return updated;
	}
	public void setUpdatedValue(String updatedValue){
		this.updatedValue=updatedValue;
	}
	public String getUpdatedValue(){
		// Reading also commits: the updated flag is cleared, and value becomes a copy of the
		// pending value.
		updated=false;
		value=(new StringBuffer().append("").append(updatedValue)).toString();
		if(debug)System.out.println( ": getUpdatedValue: "+updatedValue);
		return updatedValue;
	}
	public String getLabel(){
		return label;
	}
	public String getValue(){
		return updatedValue;
	}
	public String getCorrespondingValue(String optionLabel){
		// Any label other than the first option's, including an unknown one, maps to the second
		// value.
		if(optionLabel.equals(firstOptionLabel)) return firstValue;
		return secondValue;
	}
}
