/*
 * Keeps a stack of progress steps and maps each step's 0–100 progress onto its own slice of an
 * overall percentage, reporting every change to a subclass through callBack. nextStep pushes a
 * step that starts where the previous one ended (0 for the first) and ends at endProgress.
 * set_progress updates the top step, which recomputes currentProgress before callBack fires, and
 * exitStep pops it and reports the step below at 0. nextStep must run before any progress call,
 * since step starts at -1 and the list lookup would throw.
 */
package com.quamevan.player.utils;

import java.util.ArrayList;
import java.util.List;

public abstract class ProgressManager {
	private int step=-1;//当前进度步骤
	private int progress;//进度条
	private List<StepCell> stepCells = new ArrayList<StepCell>();
	private int currentProgress;
	
	private Object lastErr;//记录最后的失败状态
	public abstract void callBack(int step,String stepMsg,int currentStepProgress,int currentProgress,String progressMsg);
	public abstract void exitWithError(Object errorMsg);
	/**
	 * 设置当前步骤 <=100
	 * @param progress
	 */
	public void setStepProgress(int progress){
		set_progress(progress,null);
	}
	public void set_progress(int progress,String progressMsg){
		StepCell stepCell = stepCells.get(step);
		stepCell.setCurrentCellProgress(progress,progressMsg);
		callBack(step,stepCell.stepMsg,stepCell.getCurrentStepProgress(),currentProgress,stepCell.getProgerssMsg());
	}
	/**
	 * 下一个步骤
	 * @param currentMsg 当前步骤进行信息
	 */
	public void nextStep(String currentMsg,int endProgress){
		step++;
		if(step>0){
			progress=stepCells.get(step-1).endProgress;
		}else{
			progress=0;
		}
		StepCell stepCell = new StepCell(progress,endProgress,currentMsg);
		stepCells.add(stepCell);
		setStepProgress(0);
	}
	public void exitStep(){
		// Pops the top step and re-reports the new top at 0, discarding its earlier progress;
		// popping the only step leaves step at -1 and the lookup inside setStepProgress throws.
		stepCells.remove(step);
		step--;
		setStepProgress(0);
	}
	public int getCurrentStep() {
		return step;
	}
	public StepCell getCurrentStepCell(){
		return stepCells.get(getCurrentStep());
	}
	public int getCurretCurrentProgress() {
		return currentProgress;
	}
	public String getStepMsg(){
		return stepCells.get(step).getStepMsg();
	}
	public String getStepProgressMsg(){
		return stepCells.get(step).getProgerssMsg();
	}
	/**
	 * 设置失败状态信息
	 * @param lastError
	 */
	public void setLastError(Object lastError){
		this.lastErr = lastError;
	}
	public Object getLastError(){
		return lastErr;
	}
	public class StepCell{
		private int startProgress;//开始百分比
		private int endProgress;//结束百分比
		private int currentCellProgress;
		private String stepMsg;
		private String progressMsg;
		StepCell(int startProgress,int endProgress,String stepMsg){
			this.startProgress=startProgress;
			this.endProgress=endProgress;
			this.stepMsg=stepMsg;
			this.currentCellProgress=0;
		}
		public void setCurrentCellProgress(int currentCellProgress,String progressMsg) {
			this.currentCellProgress = currentCellProgress;
			ProgressManager.this.currentProgress = calculateCurrentProgress();
			this.progressMsg=progressMsg;
		}
		public int getCurrentStepProgress() {
			return currentCellProgress;
		}
		public String getStepMsg() {
			return stepMsg;
		}
		public String getProgerssMsg() {
			return progressMsg;
		}
		private int calculateCurrentProgress(){
			// Truncating linear map, e.g. start 20, end 60, cell 50 gives 40*0.5+20 = 40; start 0,
			// end 33, cell 50 gives 16.5, cut to 16. Cell values above 100 land past endProgress.
			return (int)((float)(endProgress-startProgress)*((float)currentCellProgress/100.0))+startProgress;
		}
	}
}
