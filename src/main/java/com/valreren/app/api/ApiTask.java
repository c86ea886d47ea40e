/*
 * Base for the API calls, run as a BaseTask. doInBackground calls action, which calls the
 * subclass's doAction and turns connection-level IOExceptions into FailConnectException and any
 * other IOException into ApiException. Errors are stored in lastError. Connection failures and
 * unclassified API errors also start a CheckWallGardenTask, the first also posting a
 * FailApiConnectEvent, and token and authorization errors come back as fresh exception objects.
 * onPostExecute posts any non-null result on the bus and gives the listener the action, the result
 * and lastError. The task id is "task_" followed by getAction.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.task.BaseTask;
import com.valreren.app.event.FailApiConnectEvent;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Tarea principal para realizar llamadas a la API.
 */
public abstract class ApiTask extends BaseTask {

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected ApiTaskListener listener;
    protected int progress;
    protected ApiException lastError = null;

    protected ApiTask(ApiTaskListener listener) {
        super(null);
        this.listener = listener;

        // getAction runs here, before subclass fields are initialized, so overrides must not
        // depend on them; every override shown returns a constant.
        this.setId(this.generateId());
    }

    /*
     * Genera el id de la task.
     * Cada clase que hereda de ApiTask debe
     * devolver su accion en getAction()
     */
    public String generateId() {
        // A null action is only logged; the id then becomes "task_null".
        if ( getAction() == null )
            Tools.logErrorMessage("la tarea " + this.getClass() + " no se le asigna Id");

        return "task_" + getAction();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            return action();
        } catch (FailConnectException e) {
            lastError = e;
            ValrerenApplication.bus.post(new FailApiConnectEvent(e.getMessage()));
            new CheckWallGardenTask().execute();
        } catch (ApiException e) {
            lastError = e;

            Tools.logErrorMessage(e.getMessage());

            if ( e instanceof RetrieveAccessTokenException) {
                // Returning a new exception as the result makes onPostExecute post it on the bus
                // and pass it to the listener as the event.
                return new RetrieveAccessTokenException("");
            } else if (e instanceof NotAuthorizedException) {
                return new NotAuthorizedException("");
            } else if (e instanceof AppNotExistsApiException) {
                // no se comprueba el wall garden
            } else {
                // por si fuera wall garden
                new CheckWallGardenTask().execute();
            }
        }

        // Reached after other errors, so nothing is posted and the listener sees a null event with
        // lastError set.
        return null;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    /*
     * Metodo principal
     * Implementamos los try catch para tratar el tema del wall garden
     */
    protected Object action() throws ApiException {
        try {
            return doAction();
        } catch(HttpHostConnectException e) {
            throw new FailConnectException("error connect");
        } catch (UnknownHostException ex) {
            throw new FailConnectException("unknow host");
        } catch (ConnectTimeoutException e2) {
            throw new FailConnectException("timeout");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiException("io exception");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // seteamos progreso
        progress = 0;

        // Cuando comienza la tarea, llamamos al metodo del listener
        if(listener != null) {
            listener.onTaskStarted();
        }
    }

    @Override
    protected void onPostExecute(Object event) {
        super.onPostExecute(event);

        // seteamos progreso
        progress = 100;

        // si se genero algun evento se publica
        if(event != null) {
            ValrerenApplication.bus.post(event);
        }

        // Llamo a los respectivos listener
        if(listener != null) {
            listener.onTaskFinished(this.getAction(), event, lastError);
        }
    }

    protected abstract Object doAction() throws ApiException, IOException;

    protected abstract Integer getAction();

    public void setMessage(String text) {
        if(listener != null) {
            listener.setMessage(text);
        }
    }

    public void setProgress(int total, int current) {
        if(listener != null) {
            listener.setProgress(total, current);
        }
    }

    @Override
    protected void onProgressUpdate(Object... params) {
        // Expects total then current as Integers, and total must be nonzero; for example total 8
        // and current 2 give 25. setProgress bypasses this and goes straight to the listener.
        progress = (Integer) params[1] * 100 / (Integer) params[0];
    }

}
